package app.resetpassword

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class ResetPasswordPresenter:BasePresenter<ResetPasswordView>(), ResetPasswordContract {
    override fun resetPassword(
        token: String,
        email: String
    ) {
        // token and email go to resetPassword in that order. view?. drops callbacks while the
        // view is null.
        RetrofitClient.resetPassword(token,email)
            .subscribe({statusModel ->
                view?.onResetSuccess(statusModel)
            },ErrorHandler(view,true){throwable,apiError,isNetworkError ->
                view?.onError(throwable,apiError,isNetworkError)
            })
    }

}
