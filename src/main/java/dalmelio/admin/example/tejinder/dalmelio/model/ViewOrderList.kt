/*
 * Holds one ordered product with its order, delivery, rating, transaction and status fields, all
 * kept as Strings, so purchased_qty and selling_price must be parsed before any arithmetic.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ViewOrderList(
    val order_id: String,
    val delivery_date: String,
    val pro_title: String,
    val prod_rating: String,
    val prod_id: String,
    val size_id: String,
    val transaction_id: String,
    val pro_image_path: String,
    val purchased_qty: String,
    val order_status: String,
    val order_stat_id: String,
    val selling_price: String,
    val product_title: String


)
