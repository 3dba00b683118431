/*
 * Turns each account request into a RetrofitClient call and routes the outcome to the attached
 * AccountView. Each method subscribes at once and sends success to its own view callback. Failures
 * go through an ErrorHandler that forwards to onError. A result that arrives while no view is
 * attached is dropped.
 */
package app.account

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class AccountPresenter:BasePresenter<AccountView>(), AccountContract {
    override fun register(customer_name: String, customer_email: String, mobile_number: String, device_id: String, device_type: String, device_token: String, calling_code: String) {
        // Arguments pass to createCustomerProfile in declared order. Swapping two of these same-typed
        // strings still compiles but sends the wrong fields.
        RetrofitClient.createCustomerProfile(customer_name, customer_email, mobile_number, device_id, device_type, device_token, calling_code).
        subscribe({statusModel -> view?.onRegisterSuccess(statusModel);},ErrorHandler(view,true,{throwable,apiError,isNetworkError -> view?.onError(throwable,apiError,isNetworkError)}));
    }

    override fun sendOtp(mobile_number: String) {
        // sendOtp uses RetrofitClient.resendOtp, and success reaches onSendOtpSuccess.
        RetrofitClient.resendOtp(mobile_number).
        subscribe({statusModel -> view?.onSendOtpSuccess(statusModel)},ErrorHandler(view,true,{throwable,apiError,isNetworkError -> view?.onError(throwable,apiError,isNetworkError)}));
    }
}
