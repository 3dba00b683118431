/*
 * Moshi fills status and a list of SpecificationListItems from the Status and Status_Response JSON
 * keys.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class SpecificationList(
        @field:Json(name = "Status") val status: Int,
        @field:Json(name = "Status_Response") val status_Response: List<SpecificationListItems>
)
