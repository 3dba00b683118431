/*
 * Receives the outcomes of OrderStatusPresenterImpl's requests. There is one success callback per
 * request, each given a StatusModel that may be null for the three lookups. There are also two
 * failure callbacks that get the throwable, an optional ApiError and a network-error flag.
 */
package i.a.a.a.a.orderstatus

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface OrderStatusView : MvpView {
    fun onSettingsLoaded(model: StatusModel?)
    fun onDetailsLoaded(model: StatusModel?)
    fun onTransactionOrderLoaded(model: StatusModel?)
    fun onInvoiceEmailed(model: StatusModel)
    fun onOrderCancelled(model: StatusModel)
    /**
     * Used by fetchOrderDetails and fetchOrderByTransaction; fetchSettings, emailInvoice and cancelOrder
     * report failures to onActionFailure.
     */
    fun onLoadFailure(throwable: Throwable, error: ApiError?, isNetworkError: Boolean)
    fun onActionFailure(throwable: Throwable, error: ApiError?, isNetworkError: Boolean)
}
