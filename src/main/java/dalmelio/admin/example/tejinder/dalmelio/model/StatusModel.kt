/*
 * Moshi reads the Status integer and a nested StatusResponse object from the Status and
 * Status_Response keys.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

data class StatusModel(
    @field:Json(name = "Status") val status: Int,
    @field:Json(name = "Status_Response") val status_Response: StatusResponse,
)
