package i.a.a.a.a.orderstatus

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface OrderStatusView : MvpView {
    fun onOrdersLoaded(model: StatusModel?)
    fun onDetailsLoaded(model: StatusModel?)
    fun onStatusUpdated(model: StatusModel?)
    fun onOrderCancelled(model: StatusModel)
    fun onDeliveryConfirmed(model: StatusModel)
    /**
     * Used by fetchOrderDetails and updateStatus; fetchOrders, cancelOrder and confirmDelivery
     * report failures to onActionFailure.
     */
    fun onLoadFailure(throwable: Throwable, error: ApiError?, showError: Boolean)
    fun onActionFailure(throwable: Throwable, error: ApiError?, showError: Boolean)
}
