/*
 * Reset-password result callbacks. Unlike the account and registration views, onError here accepts
 * a null throwable.
 */
package app.resetpassword

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface ResetPasswordView:MvpView {
    fun onError(throwable: Throwable?, apiError: ApiError?, isNetworkError: Boolean)
    fun onResetSuccess(statusModel: StatusModel?)
}
