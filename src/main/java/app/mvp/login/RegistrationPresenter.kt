/*
 * Sends the three login and registration requests through RetrofitClient and reports each outcome
 * to the attached RegistrationCallback. Each request's success goes to its own callback method.
 * Every failure goes through an ErrorHandler built with the same view and then into the shared
 * onError. All calls go through view?, so a result that arrives while no view is attached is
 * dropped without any callback.
 */
package app.mvp.login

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient
import app.util.AppConfig

class RegistrationPresenter : BasePresenter<RegistrationCallback>(), RegistrationView {

    override fun loginUser(email: String, password: String, device_id: String, device_token: String) {
        // Forwards all four arguments unchanged; success goes to onLoginSuccess.
        RetrofitClient.loginUser(email,
                password, device_id, device_token).subscribe({ view?.onLoginSuccess(it) }, ErrorHandler(view, true) { t, err, isNetworkError -> view?.onError(t, err, isNetworkError) })
    }

    override fun socialLogin(id: String, email: String, access_token: String, first_name: String, last_name: String, gender: String, profile_picture: String, device_id: String) {

        // AppConfig.appVersion is inserted between profile_picture and device_id; callers never
        // pass it.
        RetrofitClient.loginWithSocial(id, email, access_token, first_name, last_name,
                gender, profile_picture, AppConfig.appVersion, device_id
        ).subscribe({ view?.onSocialLoginSuccess(it) }, ErrorHandler(view, true) { t, err, isNetworkError -> view?.onError(t, err, isNetworkError) })
    }

    override fun socialLoginWithMobile(id: String, email: String, access_token: String, first_name: String, last_name: String, gender: String, profile_picture: String, device_id: String, mobile_number: String) {

        // The social fields and mobile number go through registerSocialMediaUser. Success goes to
        // onMobileLoginSuccess.
        RetrofitClient.registerSocialMediaUser(id, email, access_token, first_name, last_name,
                gender, profile_picture, AppConfig.appVersion, device_id, mobile_number
        ).subscribe({ view?.onMobileLoginSuccess(it) }, ErrorHandler(view, true) { t, err, isNetworkError -> view?.onError(t, err, isNetworkError) })
    }
}
