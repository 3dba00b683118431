package app.registration

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class RegistrationPresenter : BasePresenter<RegistrationView>(), RegistrationContract {

    override fun register(firstname: String, lastname: String, mobileno: String, gender: String, dob: String, email: String, authetication: String) {
        // All seven strings go to registerUser in this order. view?. drops the result if the view
        // is null when the response arrives.
        RetrofitClient.editUserDetails(firstname, lastname, mobileno, gender, dob, email, authetication)
            .subscribe({ statusModel ->
                view?.onRegisterSuccess(statusModel)
            }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                view?.onError(throwable, apiError, isNetworkError)
            })
    }
}
