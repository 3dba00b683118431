package i.a.a.a.a.orderstatus

import app.base.MvpPresenter

interface OrderStatusPresenter : MvpPresenter<OrderStatusView> {
    fun fetchOrders()
    /**
     * With a null orderId, this and updateStatus send no request and call nothing back.
     */
    fun fetchOrderDetails(orderId: String?)
    fun updateStatus(authorization: String, orderId: String?)
    fun cancelOrder(authorization: String, orderId: String, userId: String)
    fun confirmDelivery(
        authorization: String,
        deviceId: String,
        deviceToken: String,
        userId: String,
        orderId: String
    )
}
