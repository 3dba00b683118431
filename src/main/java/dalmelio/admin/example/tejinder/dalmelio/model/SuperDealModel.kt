/*
 * Moshi binds the JSON keys Status, Header_Name and Status_Response to these fields, and status is
 * read as a String.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

data class SuperDealModel(
    @field:Json(name = "Status") val status: String,
    @field:Json(name = "Header_Name") val header_Name: String,
    @field:Json(name = "Status_Response") val status_Response: List<Totalnumber_items>
)
