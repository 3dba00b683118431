package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Same fields and types as SeeAllModel; each response item is a Totalnumber_items.
 */
data class SeeAllCategoryModel(
        val Status  : Int,
        val Status_Response : List<Totalnumber_items>,
        val Header_Name : String
)
