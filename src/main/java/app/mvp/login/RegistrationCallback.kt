package app.mvp.login

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface RegistrationCallback : MvpView {

    fun onMobileLoginSuccess(authModel: StatusModel)
    fun onSocialLoginSuccess(authModel: StatusModel)
    fun onLoginSuccess(authModel: StatusModel)
    /**
     * All three requests share this failure path. isNetworkError comes from ErrorHandler.
     */
    fun onError(t: Throwable, error: ApiError?, isNetworkError: Boolean)
}
