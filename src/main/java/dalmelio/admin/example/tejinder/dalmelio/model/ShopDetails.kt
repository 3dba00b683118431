/*
 * Holds one store's id, name and image value, all as strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ShopDetails(
        val intl_store_id: String,
        val intl_store_name: String,
        val intl_store_img: String
)
