/*
 * Contract for loading one page of order history by offset and limit.
 */
package app.orderhistory

import app.base.MvpPresenter

interface OrderHistoryPresenter : MvpPresenter<OrderHistoryView> {
    fun loadHistory(token: String, offset: String, limit: String)
}
