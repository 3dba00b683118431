package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status_Response is non-null, so a response must always carry it.
 */
class OrderStatusModel(val Status: String,
                       val Status_Response: OrderStatusResponse
) {

}
