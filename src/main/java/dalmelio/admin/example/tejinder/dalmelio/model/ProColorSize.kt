package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Same shape as ProColors; both hold ProColorsStatusResponse entries.
 */
class ProColorSize(val Status: Int,
                   val Status_Response: List<ProColorsStatusResponse>
) {

}
