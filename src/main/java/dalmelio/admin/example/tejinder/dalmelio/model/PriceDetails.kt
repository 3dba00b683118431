/*
 * Order price summary holding item count, amount, delivery fee, payment mode, discount and grand
 * total, each kept as a string.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class PriceDetails(val total_items: String,
                   val total_amount: String,
                   val delivery_fee: String,
                   val payment_mode: String,
                   val discount_amount: String,
                   val grand_total: String

) {


}
