package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * The brands come in Status_Response, a non-null list that may be empty.
 */
data class BrandListModel(val Status: Int, val header_name: String, val Status_Response: List<BrandList>)
