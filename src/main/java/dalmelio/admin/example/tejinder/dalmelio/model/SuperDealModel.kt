package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status is a String here, unlike TopcategoryModel, whose Status is an Int.
 */
data class SuperDealModel(
    val Status: String,
    val Header_Name: String,
    val Status_Response: List<Totalnumber_items>
)
