package app.registration

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class RegistrationPresenter : BasePresenter<RegistrationView>(), RegistrationContract {

    override fun updateProfile(firstname: String, lastname: String, mobileno: String, gender: String, dob: String, email: String, authorization: String) {
        // All seven strings go to editUserDetails in this order. view?. drops the result if the view
        // is null when the response arrives.
        RetrofitClient.editUserDetails(firstname, lastname, mobileno, gender, dob, email, authorization)
            .subscribe({ statusModel ->
                view?.onProfileUpdated(statusModel)
            }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                view?.onError(throwable, apiError, isNetworkError)
            })
    }
}
