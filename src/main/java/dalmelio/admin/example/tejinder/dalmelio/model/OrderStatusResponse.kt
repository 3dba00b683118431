/*
 * Body of an order status reply that gathers message, total amount and currency with nested
 * shipping addresses, active payments, convenience fees and time slots.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

class OrderStatusResponse(@field:Json(name = "Message") val message: String,
                          val totalAmount: String,
                          @field:Json(name = "Currency") val currency: String,
                          val shippingAddress: OrderShippingAddress,
                          val activePayments: ActivePayments,
                          val convenienceFee: List<ConvenienceFeesList>,
                          val scheduledTimeslot: List<ScheduledTimeslotList>
) {

}
