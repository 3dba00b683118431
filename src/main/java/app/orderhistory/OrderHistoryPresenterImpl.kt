/*
 * Loads one page of orders through RetrofitClient. It passes the response to the view's
 * showHistory and routes failures through ErrorHandler to showError. With no view attached, the
 * view is null and both calls do nothing.
 */
package app.orderhistory

import app.base.BasePresenter
import app.base.MvpView
import app.network.ErrorHandler
import app.network2.RetrofitClient

class OrderHistoryPresenterImpl : BasePresenter<OrderHistoryView>(),
    OrderHistoryPresenter {

    override fun loadHistory(token: String, offset: String, limit: String) {
        val historyObservable = RetrofitClient.instance.getMyOrders(
            token,
            offset,
            limit
        )
        historyObservable.subscribe({ response ->

            view?.showHistory(response)

        }, ErrorHandler<MvpView>(view, true, { throwable, apiErr, isInternetIssue ->
            view?.showError(throwable, apiErr, isInternetIssue)
        }))
    }
}
