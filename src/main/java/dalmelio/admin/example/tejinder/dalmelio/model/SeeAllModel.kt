package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Data class, so two responses are equal only when status, items and header all match.
 */
data class SeeAllModel(
        val Status  : Int,
        val Status_Response : List<Totalnumber_items>,
        val Header_Name : String


)
