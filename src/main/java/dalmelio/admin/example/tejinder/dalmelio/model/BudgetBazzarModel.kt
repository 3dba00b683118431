/*
 * Moshi maps the Status and Status_Response JSON keys to the status code and campaign list.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class BudgetBazzarModel(@field:Json(name = "Status") val status: Int, val header_name: String, @field:Json(name = "Status_Response") val status_Response: List<BudgetBazzarList>)
