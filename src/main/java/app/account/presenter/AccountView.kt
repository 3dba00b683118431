/*
 * Callbacks the account presenter invokes on its view: one per successful request, each carrying
 * the returned StatusModel, plus onError for any failure.
 */
package app.account.presenter

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface AccountView : MvpView {
    /**
     * isNetworkError comes from ErrorHandler; AccountPresenterImpl always constructs it with true.
     */
    fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean)
    fun onProfileImageUploaded(model: StatusModel)
    fun onProfileImageRemoved(model: StatusModel)
    fun onUserDetailsLoaded(model: StatusModel)
    fun onLoggedOut(model: StatusModel)
}
