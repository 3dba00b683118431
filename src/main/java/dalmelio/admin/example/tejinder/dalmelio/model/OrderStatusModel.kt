/*
 * Top-level order status reply: a Status string and a nested Status_Response object, both renamed
 * for Kotlin through Moshi.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class OrderStatusModel(@field:Json(name = "Status") val status: String,
                       @field:Json(name = "Status_Response") val status_Response: OrderStatusResponse
) {

}
