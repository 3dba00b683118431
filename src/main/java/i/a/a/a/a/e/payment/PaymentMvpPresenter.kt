/*
 * Declares what the payment screen asks of its presenter: placing an order, or paying by credit
 * card, payWithNaps or PayPal, all with the same eleven string arguments, plus sendOtp with a user
 * and a phone number.
 */
package i.a.a.a.a.e.payment

import app.base.MvpPresenter

interface PaymentMvpPresenter : MvpPresenter<PaymentView> {
    /**
     * The eleven parameters match, name for name and in order, the form fields that
     * RetrofitClient's placeOrder sends to cod-payment.
     */
    fun placeOrder(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String)

    fun payWithCreditCard(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String)

    fun payWithNaps(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String)

    fun payWithPaypal(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String)

    fun sendOtp(user_id: String, user_type: String, phoneNumber: String)
}
