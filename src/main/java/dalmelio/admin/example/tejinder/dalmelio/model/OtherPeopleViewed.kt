/*
 * Reply for a product section with a numeric Status, a header name and a list of product detail
 * groups, each under a renamed JSON key.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class OtherPeopleViewed(@field:Json(name = "Status") val status: Int,
                        @field:Json(name = "Header_Name") val header_Name: String,
                        @field:Json(name = "Status_Response") val status_Response: List<PeopleViewProductDetails>
) {

}
