/*
 * Holds a numeric Status and a list of ProColorsStatusResponse entries, with both JSON keys
 * renamed.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class ProColorSize(@field:Json(name = "Status") val status: Int,
                   @field:Json(name = "Status_Response") val status_Response: List<ProColorsStatusResponse>
) {

}
