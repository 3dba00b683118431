/*
 * Sends order-status requests through RetrofitClient with one subscription per call. Each success
 * goes to the matching OrderStatusView callback, and each failure goes through an ErrorHandler to
 * a failure callback. The calls share no state except the view, which is read when a result
 * arrives, so a result is dropped while view is null.
 */
package i.a.a.a.a.orderstatus

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class OrderStatusPresenterImpl : BasePresenter<OrderStatusView>(), OrderStatusPresenter {
    override fun fetchSettings() {
        RetrofitClient.getGeneralSettings()
            .subscribe(
                { result -> view?.onSettingsLoaded(result) },
                ErrorHandler(view, true, { throwable, error, isNetworkError ->
                    view?.onActionFailure(throwable, error, isNetworkError)
                })
            )
    }

    override fun fetchOrderDetails(trackingId: String?) {
       trackingId?.let {
           // trackOrder takes only the id. Unlike the other order lookup, it sends no
           // authorization.
           RetrofitClient.trackOrder(it)
               .subscribe(
                   { result -> view?.onDetailsLoaded(result) },
                   ErrorHandler(view, true, { throwable, error, isNetworkError ->
                       view?.onLoadFailure(throwable, error, isNetworkError)
                   })
               )
       }
    }

    override fun fetchOrderByTransaction(authorization: String, transactionId: String?) {
        transactionId?.let {
            RetrofitClient.getOrderDetails(authorization, it)
                .subscribe(
                    { result -> view?.onTransactionOrderLoaded(result) },
                    ErrorHandler(view, true, { throwable, error, isNetworkError ->
                        view?.onLoadFailure(throwable, error, isNetworkError)
                    })
                )
        }
    }

    override fun emailInvoice(authorization: String, orderId: String, userId: String) {
        // RetrofitClient.emailInvoice takes the authorization last, after orderId and userId,
        // which differs from the order of this method's parameters.
        RetrofitClient.emailInvoice(orderId, userId, authorization)
               .subscribe(
                   { result -> view?.onInvoiceEmailed(result) },
                   ErrorHandler(view, true, { throwable, error, isNetworkError ->
                       view?.onActionFailure(throwable, error, isNetworkError)
                   })
               )
    }

    override fun cancelOrder(
        authorization: String,
        deviceId: String,
        deviceToken: String,
        userId: String,
        orderId: String
    ) {
        // The arguments are reordered for RetrofitClient.cancelOrder: order and user ids first,
        // then device id and token, and the authorization last.
        RetrofitClient
            .cancelOrder(orderId, userId, deviceId, deviceToken, authorization)
            .subscribe(
                { result -> view?.onOrderCancelled(result) },
                ErrorHandler(view, true, { throwable, error, isNetworkError ->
                    view?.onActionFailure(throwable, error, isNetworkError)
                })
            )
    }
}
