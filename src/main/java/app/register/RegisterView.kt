/*
 * Callbacks for RegisterPresenterImpl, where only the CMS result and the ApiError may arrive null.
 */
package app.register

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface RegisterView : MvpView {
    fun onRegistered(model: StatusModel)
    fun showError(throwable: Throwable, error: ApiError?, isNetworkError: Boolean)
    fun onCmsLoaded(model: StatusModel?)
}
