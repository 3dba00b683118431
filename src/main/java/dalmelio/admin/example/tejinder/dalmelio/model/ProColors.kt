package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Same shape as ProColorSize; both hold ProColorsStatusResponse entries.
 */
class ProColors(val Status: Int,
                val Status_Response: List<ProColorsStatusResponse>
) {

}
