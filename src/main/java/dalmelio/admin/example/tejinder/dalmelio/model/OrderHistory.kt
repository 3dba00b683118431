/*
 * Holds one past order line, tying order, product, size and transaction ids to the title, rating,
 * image path and status.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class OrderHistory(val order_id: String,
                   val delivery_date: String? = null,
                   val pro_title: String,
                   val prod_rating: String,
                   val prod_id: String,
                   val size_id: String,
                   val transaction_id: String,
                   val pro_image_path: String,
                   val order_status: String
                   ) {


}
