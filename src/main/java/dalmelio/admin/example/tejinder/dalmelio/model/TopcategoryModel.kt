/*
 * Uses the same Moshi key mapping as SuperDealModel, but Status is parsed as an Int rather than a
 * String.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

data class TopcategoryModel(
    @field:Json(name = "Status") val status: Int,
    @field:Json(name = "Header_Name") val header_Name: String,
    @field:Json(name = "Status_Response") val status_Response: List<Totalnumber_items>
)
