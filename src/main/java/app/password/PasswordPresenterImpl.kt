/*
 * Sends each password request through the shared Retrofit client and gives the outcome to the
 * attached view. A success goes to the callback for that request, and any failure goes through
 * ErrorHandler to showError.
 */
package app.password

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class PasswordPresenterImpl : BasePresenter<PasswordView>(), PasswordPresenter{
    override fun resetPassword(user_id: String, new_password: String, confirm_password: String) {
        RetrofitClient.instance.changeForgottenPassword( user_id, new_password, confirm_password)
            .subscribe({
                view?.onPasswordReset(it)

            },ErrorHandler(view,true){throwable, apiError, isNetworkError ->
                view?.showError(throwable, apiError, isNetworkError)
            })

    }

    override fun changePassword(user_id: String, current_password: String, new_password: String, confirm_password: String, authorization: String) {
        RetrofitClient.instance.changePassword( user_id, current_password, new_password, confirm_password, authorization)
            .subscribe({
                view?.onPasswordChanged(it)

            },ErrorHandler(view,true){throwable, apiError, isNetworkError ->
                view?.showError(throwable, apiError, isNetworkError)
            })
    }
}
