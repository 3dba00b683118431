/*
 * Sends the checkout and phone-verification requests through the shared Retrofit client and
 * reports each outcome to the attached PaymentView. Every method has the same shape: one network
 * call, a success callback routed to its own view method, and failures routed through ErrorHandler
 * to onError. Results go through the nullable view, so a response arriving after the view is
 * detached is dropped. No state is kept between calls, so they may be made in any order.
 */
package i.a.a.a.a.e.payment

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class PaymentPresenter : BasePresenter<PaymentView>(), PaymentMvpPresenter {

    /**
     * Places the order with the eleven checkout fields, passed unchanged in the order the client
     * method takes them. A successful StatusModel goes to onOrderPlaced.
     */
    override fun placeOrder(user_id: String, user_type: String, device_id: String,
                            device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String,
                            delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String): Unit {
        RetrofitClient.instance.placeOrder(user_id, user_type, device_id, device_type, ship_addr_id, delivery_option, sch_delivery_date, delivery_slot, coupon_code, coupon_code_id, purchase_type).subscribe({ statusModel ->
            view?.onOrderPlaced(statusModel)
        }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
            view?.onError(throwable, apiError, isNetworkError)
        })
    }

    override fun payWithCreditCard(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String) {
        RetrofitClient.instance.payWithCreditCard(user_id, user_type, device_id, device_type, ship_addr_id, delivery_option, sch_delivery_date, delivery_slot, coupon_code, coupon_code_id, purchase_type).subscribe({ statusModel ->
            view?.onCreditCardPlaced(statusModel)
        }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
            view?.onError(throwable, apiError, isNetworkError)
        })
    }

    override fun payWithNaps(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String) {
        // The NAPS flow is served by the client's payWithDebitCard call with the same eleven
        // fields. Success reaches onNapsPlaced.
        RetrofitClient.instance.payWithDebitCard(user_id, user_type, device_id, device_type, ship_addr_id, delivery_option, sch_delivery_date, delivery_slot, coupon_code, coupon_code_id, purchase_type).subscribe({ statusModel ->
            view?.onNapsPlaced(statusModel)
        }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
            view?.onError(throwable, apiError, isNetworkError)
        })
    }

    override fun payWithPaypal(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String) {
        // Takes the same fields as placeOrder. Success reaches onPaypalPlaced and failures reach
        // the shared onError.
        RetrofitClient.instance.payWithPayPal(user_id, user_type, device_id, device_type, ship_addr_id, delivery_option, sch_delivery_date, delivery_slot, coupon_code, coupon_code_id, purchase_type).subscribe({ statusModel ->
            view?.onPaypalPlaced(statusModel)
        }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
            view?.onError(throwable, apiError, isNetworkError)
        })
    }

    override fun sendOtp(user_id: String, user_type: String, phoneNumber: String) {
        // Only the user id, user type and phone number are sent here. The resulting StatusModel
        // reaches onOtpSent.
        RetrofitClient.instance.verifyPhone(user_id, user_type, phoneNumber).subscribe({ statusModel ->
            view?.onOtpSent(statusModel)
        }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
            view?.onError(throwable, apiError, isNetworkError)
        })
    }

}
