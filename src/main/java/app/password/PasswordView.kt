/*
 * Callbacks for PasswordPresenterImpl: one for each request with the status result, plus a shared
 * error callback whose ApiError may be null.
 */
package app.password

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface PasswordView : MvpView {
    fun onPasswordReset(model: StatusModel)
    fun onPasswordChanged(model: StatusModel)
    fun showError(throwable: Throwable, error: ApiError?, isNetworkError: Boolean)
}
