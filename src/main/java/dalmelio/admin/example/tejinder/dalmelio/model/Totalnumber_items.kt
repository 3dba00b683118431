/*
 * Groups an item count kept as text with category and product lists and the intl_store id, name
 * and image.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class Totalnumber_items(
    val totNumItems: String,
    val categoryList: List<SeeAllCategoryList>,
    val proList: List<ProductList>,
    val intl_store_id: String,
    val intl_store_name: String,
    val intl_store_img: String
)
