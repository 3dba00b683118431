package app.registration

import app.base.MvpPresenter

/**
 * Results arrive on RegistrationView as onRegisterSuccess or onError.
 */
interface RegistrationContract : MvpPresenter<RegistrationView>{
    fun register(
        firstname: String,
        lastname: String,
        mobileno: String,
        gender: String,
        dob: String,
        email: String,
        authetication: String
    )
}
