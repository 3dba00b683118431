package i.a.a.a.a.e.payment

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Callbacks that PaymentPresenter uses to deliver each payment request's result. Every request
 * type has its own success method, and all failures share onError.
 */
interface PaymentView : MvpView {
    fun onOtpSent(statusModel: StatusModel)
    fun onNapsPlaced(statusModel: StatusModel)
    fun onOrderPlaced(statusModel: StatusModel)
    fun onCreditCardPlaced(statusModel: StatusModel)
    fun onPaypalPlaced(statusModel: StatusModel)


    fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean)
}
