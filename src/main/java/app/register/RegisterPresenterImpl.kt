/*
 * Runs the sign-up and CMS page requests through the shared Retrofit client. Each success goes to
 * its own view callback, and each failure goes through ErrorHandler to showError. Every lambda
 * reads view again when it runs.
 */
package app.register

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class RegisterPresenterImpl() : BasePresenter<RegisterView>(),  SignupPresenter {

    /**
     * All eleven arguments are passed to registerCustomer in the same order, so lastName comes
     * last, after subscribe, and callers must keep that order.
     */
    override fun register(name: String,  email: String, password: String, confirmpassword: String, mobile_no: String, gender: String, device_id: String, device_token: String, device_type: String, subscribe: String, lastName: String) {
        RetrofitClient.instance.registerCustomer(name, email, password, confirmpassword, mobile_no, gender, device_id, device_token, device_type, subscribe, lastName)
            .subscribe({
                view?.onRegistered(it)
            },ErrorHandler(view,true){throwable, apiError, isNetworkError ->
                view?.showError(throwable, apiError, isNetworkError)
            })
    }

    override fun loadCmsPage(token: String, cms_name: String) {
        RetrofitClient.instance.getCmsPage(token, cms_name)
            .subscribe({
                view?.onCmsLoaded(it)

            },ErrorHandler(view,true){throwable, apiError, isNetworkError ->
                view?.showError(throwable, apiError, isNetworkError)
            })
    }
}
