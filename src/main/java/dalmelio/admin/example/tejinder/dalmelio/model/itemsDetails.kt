/*
 * Product entry carrying a wishlist_id and its pricing in price_details, where is_size_option is
 * an Int but is_soldout is a String.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class itemsDetails(
    val wishlist_id: String,
    val product_id: String,
    val pro_cat_id: String,
    val product_title: String,
    val category_named: String,
    val product_image: String,
    val share_url: String,
    val is_size_option: Int,
    val is_soldout: String,
    val price_details: List<PriceDetail>
)
