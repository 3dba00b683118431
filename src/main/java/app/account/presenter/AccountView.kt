package app.account.presenter

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface AccountView : MvpView {
    /**
     * isProfile comes from ErrorHandler; AccountPresenterImpl always constructs it with true.
     */
    fun onError(throwable: Throwable, apiError: ApiError?, isProfile: Boolean)
    fun onStatusChanged(model: StatusModel)
    fun onStatusUpdated(model: StatusModel)
    fun onUserStatusLoaded(model: StatusModel)
    fun onStatusLoaded(model: StatusModel)
}
