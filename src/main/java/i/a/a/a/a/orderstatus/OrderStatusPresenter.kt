package i.a.a.a.a.orderstatus

import app.base.MvpPresenter

interface OrderStatusPresenter : MvpPresenter<OrderStatusView> {
    fun fetchSettings()
    /**
     * With a null id, this and fetchOrderByTransaction send no request and call nothing back.
     */
    fun fetchOrderDetails(trackingId: String?)
    fun fetchOrderByTransaction(authorization: String, transactionId: String?)
    fun emailInvoice(authorization: String, orderId: String, userId: String)
    fun cancelOrder(
        authorization: String,
        deviceId: String,
        deviceToken: String,
        userId: String,
        orderId: String
    )
}
