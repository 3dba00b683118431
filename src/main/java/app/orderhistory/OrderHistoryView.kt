package app.orderhistory

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface OrderHistoryView : MvpView {
    fun showHistory(model: StatusModel?)
    /**
     * isNetworkError carries ErrorHandler's internet-issue flag. error may be null.
     */
    fun showError(
        throwable: Throwable,
        error: ApiError?,
        isNetworkError: Boolean
    )
}
