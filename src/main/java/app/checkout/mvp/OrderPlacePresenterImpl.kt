/*
 * Sends the checkout request through RetrofitClient and passes its outcome to the attached view:
 * success goes to onCheckoutLoaded and failure goes to onError.
 */
package app.checkout.mvp

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class OrderPlacePresenterImpl : BasePresenter<OrderPlaceView>(), OrderPlacePresenter {

    override fun loadCheckout(
        user_token: String,
        user_id: String,
        user_type: String,
        purchase_type: String,
        deliverymethod : String
    ) {
        // The view is read only when the result arrives, so a result that comes back while view is
        // null is dropped.
        RetrofitClient.checkout(user_token, user_id, user_type, purchase_type,deliverymethod)
            .subscribe({ orderStatusModel ->
                view?.onCheckoutLoaded(orderStatusModel)
            },
                ErrorHandler(view, true, { throwable, error, isNetworkError ->
                    view?.onError(throwable, error, isNetworkError)
                })
            )
    }
}
