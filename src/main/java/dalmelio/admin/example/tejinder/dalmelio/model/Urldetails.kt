/*
 * Flat holder of category, store, cat and rest ids and names plus product_url, where every field
 * is a non-null String.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class Urldetails(
    val category_id: String,
    val category_name: String,
    val category_type: String,
    val store_id: String,
    val store_name: String,
    val cat_id: String,
    val cat_name: String,
    val product_url: String,
    val rest_id: String,
    val rest_name: String
)
