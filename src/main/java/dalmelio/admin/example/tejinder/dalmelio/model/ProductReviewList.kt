package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Plain class, not a data class, so equality is by reference and not by content.
 */
class ProductReviewList(
        val Status: Int,
        val Status_Response: List<ReviewDetails>
)
