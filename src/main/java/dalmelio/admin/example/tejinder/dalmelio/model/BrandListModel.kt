/*
 * Moshi maps the capitalized Status and Status_Response JSON keys onto these fields.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

data class BrandListModel(@field:Json(name = "Status") val status: Int, val header_name: String, @field:Json(name = "Status_Response") val status_Response: List<BrandList>)
