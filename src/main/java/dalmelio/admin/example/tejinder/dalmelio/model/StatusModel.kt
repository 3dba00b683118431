package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status_Response here is a single StatusResponse object, not a list.
 */
data class StatusModel(
    val Status: Int,
    val Status_Response: StatusResponse,
)
