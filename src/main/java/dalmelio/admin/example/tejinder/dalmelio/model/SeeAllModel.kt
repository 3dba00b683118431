/*
 * Has the same JSON shape as SeeAllCategoryModel: Moshi fills a status integer, a
 * Totalnumber_items list and the header name.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

data class SeeAllModel(
        @field:Json(name = "Status") val status  : Int,
        @field:Json(name = "Status_Response") val status_Response : List<Totalnumber_items>,
        @field:Json(name = "Header_Name") val header_Name : String


)
