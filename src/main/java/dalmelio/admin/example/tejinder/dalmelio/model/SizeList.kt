/*
 * Describes one size option with its price, discount, cart state and stock values.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * iscliked is the only var and defaults to false, so it can change after construction.
 */
class SizeList (
    val size_id: Int,
    val size_name: String,
    val price_value: String,
    val discount_value: String,
    val size_percentage: String,
    val is_cart: Int,
    val cart_quantity: Int,
    val total_product_qty: String,
    val is_soldout: Int,
    var iscliked : Boolean =false)
