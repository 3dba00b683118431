package app.mvp.login

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface RegistrationCallback : MvpView {

    fun onMobileLoginSuccess(authModel: StatusModel)
    fun onSocialLoginSuccess(authModel: StatusModel)
    fun onRegisterSuccess(authModel: StatusModel)
    /**
     * All three requests share this failure path. showMessage comes from ErrorHandler.
     */
    fun onError(t: Throwable, error: ApiError?, showMessage: Boolean)
}
