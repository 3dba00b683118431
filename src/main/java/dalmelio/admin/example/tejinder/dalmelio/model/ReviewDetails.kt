/*
 * Groups rating and review totals, all stored as strings, with a nested list of ReviewList
 * entries.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ReviewDetails(
        val totNumItems: String,
        val avg_rating: String,
        val tot_rating: String,
        val total_review: String,
        val reviewList: List<ReviewList>
)
