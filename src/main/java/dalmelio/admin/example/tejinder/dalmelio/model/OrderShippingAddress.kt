package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status is a String here, though other responses use an Int Status.
 */
class OrderShippingAddress(
    val Status: String,
    val address_list: List<CheckoutShippingAddress>
) {

}
