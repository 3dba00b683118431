/*
 * Callbacks an account screen implements to receive registration or OTP results, or an error with
 * a network flag.
 */
package app.account

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface AccountView:MvpView {

    fun onRegisterSuccess(statusModel: StatusModel);
    fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean);
    fun onSendOtpSuccess(statusModel: StatusModel);
}
