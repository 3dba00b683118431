/*
 * Holds a Status string, read from the JSON key Status, and the list of shipping addresses.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class OrderShippingAddress(
    @field:Json(name = "Status") val status: String,
    val address_list: List<CheckoutShippingAddress>
) {

}
