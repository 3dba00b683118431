package app.checkout.mvp

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.OrderStatusModel

interface OrderPlaceView : MvpView {
    fun onOrderPlaced(model: OrderStatusModel)

    /**
     * Called from the ErrorHandler callback with whatever flag that handler passes along.
     */
    fun onError(throwable: Throwable, error: ApiError?, showSnackbar: Boolean)
}
