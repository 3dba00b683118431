/*
 * Keeps a product's id, name and quantity as strings, all read-only once built.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class RecentlyViewed(
    val productId: String,
    val productName: String,
    val productQuantity: String
)
