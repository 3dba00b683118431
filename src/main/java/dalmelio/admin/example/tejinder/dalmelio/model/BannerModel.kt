/*
 * Immutable banner record: image, title and redirect URL, plus category and store ids and names.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class BannerModel(val banner_id: String, val image_title: String, val redirect_url: String, val image_path: String, val category_id: String, val category_name: String, val category_type: String, val store_id: String, val store_name: String, val cat_id: String, val cat_name: String)
