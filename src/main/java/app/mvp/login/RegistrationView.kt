/*
 * Declares the login requests that RegistrationPresenter carries out; each answer arrives through
 * RegistrationCallback.
 */
package app.mvp.login

import app.base.MvpPresenter

interface RegistrationView : MvpPresenter<RegistrationCallback> {

    /**
     * There is no app version parameter; the implementation adds it.
     */
    fun socialLogin(id: String, email: String, access_token: String, first_name: String, last_name: String, gender: String, profile_picture: String, device_id: String)
    /**
     * Only password login takes a device_token.
     */
    fun loginUser(email: String, password: String, device_id: String, device_token: String)
    /**
     * Same parameters and order as socialLogin, with mobile_number appended.
     */
    fun socialLoginWithMobile(id: String,
                              email: String,
                              access_token: String,
                              first_name: String,
                              last_name: String,
                              gender: String,
                              profile_picture: String,
                              device_id: String,
                              mobile_number: String)
}
