package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Amounts and Currency are strings; convenienceFee and scheduledTimeslot may be empty lists.
 */
class OrderStatusResponse(val Message: String,
                          val totalAmount: String,
                          val Currency: String,
                          val shippingAddress: OrderShippingAddress,
                          val activePayments: ActivePayments,
                          val convenienceFee: List<ConvenienceFeesList>,
                          val scheduledTimeslot: List<ScheduledTimeslotList>
) {

}
