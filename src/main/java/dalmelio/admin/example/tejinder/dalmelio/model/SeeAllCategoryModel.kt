/*
 * Moshi maps the JSON keys Status, Status_Response and Header_Name onto these three fields,
 * reading each list item as Totalnumber_items.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

data class SeeAllCategoryModel(
        @field:Json(name = "Status") val status  : Int,
        @field:Json(name = "Status_Response") val status_Response : List<Totalnumber_items>,
        @field:Json(name = "Header_Name") val header_Name : String
)
