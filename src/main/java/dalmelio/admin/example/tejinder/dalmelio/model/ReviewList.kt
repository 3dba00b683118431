/*
 * Holds one review's name, rating, message and date as plain strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ReviewList(
    val name: String,
    val rating: String,
    val message: String,
    val date_of_review: String
)
