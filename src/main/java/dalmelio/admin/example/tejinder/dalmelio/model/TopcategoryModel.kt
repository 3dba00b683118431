package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status is an Int here, while SuperDealModel declares it as a String.
 */
data class TopcategoryModel(
    val Status: Int,
    val Header_Name: String,
    val Status_Response: List<Totalnumber_items>
)
