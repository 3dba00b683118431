package app.registration

import app.base.MvpPresenter

/**
 * Results arrive on RegistrationView as onProfileUpdated or onError.
 */
interface RegistrationContract : MvpPresenter<RegistrationView>{
    fun updateProfile(
        firstname: String,
        lastname: String,
        mobileno: String,
        gender: String,
        dob: String,
        email: String,
        authorization: String
    )
}
