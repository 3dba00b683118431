package app.checkout.mvp

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.OrderStatusModel

interface OrderPlaceView : MvpView {
    fun onCheckoutLoaded(model: OrderStatusModel)

    /**
     * Called from the ErrorHandler callback with its network-error flag.
     */
    fun onError(throwable: Throwable, error: ApiError?, isNetworkError: Boolean)
}
