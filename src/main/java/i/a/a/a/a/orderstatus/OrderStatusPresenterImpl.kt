package i.a.a.a.a.orderstatus

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

/**
 * Every request passes its error callback through ErrorHandler with the flag always set to true.
 */
class OrderStatusPresenterImpl : BasePresenter<OrderStatusView>(), OrderStatusPresenter {
    /**
     * Failures here go to onActionFailure, not onLoadFailure as the detail request does.
     */
    override fun fetchOrders() {
        RetrofitClient.getGeneralSettings()
            .subscribe(
                { result -> view?.onOrdersLoaded(result) },
                ErrorHandler(view, true, { throwable, error, showError ->
                    view?.onActionFailure(throwable, error, showError)
                })
            )
    }

    override fun fetchOrderDetails(orderId: String?) {
       // A null id returns before any request, so neither the success nor the failure callback
       // fires.
       orderId?.let {
           RetrofitClient.trackOrder(it)
               .subscribe(
                   { result -> view?.onDetailsLoaded(result) },
                   ErrorHandler(view, true, { throwable, error, showError ->
                       view?.onLoadFailure(throwable, error, showError)
                   })
               )
       }
    }

    override fun updateStatus(authorization: String, orderId: String?) {
        // Same null guard as fetchOrderDetails: no request and no callback for a null id.
        orderId?.let {
            RetrofitClient.getOrderDetails(authorization, it)
                .subscribe(
                    { result -> view?.onStatusUpdated(result) },
                    ErrorHandler(view, true, { throwable, error, showError ->
                        view?.onLoadFailure(throwable, error, showError)
                    })
                )
        }
    }

    override fun cancelOrder(authorization: String, orderId: String, userId: String) {
        RetrofitClient.emailInvoice(orderId, userId, authorization)
               .subscribe(
                   { result -> view?.onOrderCancelled(result) },
                   ErrorHandler(view, true, { throwable, error, showError ->
                       view?.onActionFailure(throwable, error, showError)
                   })
               )
    }

    override fun confirmDelivery(
        authorization: String,
        deviceId: String,
        deviceToken: String,
        userId: String,
        orderId: String
    ) {
        // Arguments reach the client in a different order from this method's parameters, with
        // authorization last.
        RetrofitClient
            .cancelOrder(orderId, userId, deviceId, deviceToken, authorization)
            .subscribe(
                { result -> view?.onDeliveryConfirmed(result) },
                ErrorHandler(view, true, { throwable, error, showError ->
                    view?.onActionFailure(throwable, error, showError)
                })
            )
    }
}
