/*
 * Implements the account presenter by starting one RetrofitClient request per action and sending
 * its outcome to the attached view. Each success goes to the matching AccountView callback, and
 * each failure goes through an ErrorHandler whose lambda forwards to onError. Every callback is
 * made through view?, so results reach the view only while one is attached.
 */
package app.account.presenter

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class AccountPresenterImpl : BasePresenter<AccountView>(), AccountPresenter {

    override fun loadUserDetails(userId: String, authorization: String) {
        // getUserDetails may return null, and the safe call then subscribes nothing, so the view
        // gets neither a success nor an error.
        RetrofitClient.instance.getUserDetails(userId, authorization)
            ?.subscribe({ model -> view?.onUserDetailsLoaded(model) },
                ErrorHandler(view, true) { throwable, error, isNetworkError ->
                    view?.onError(throwable, error, isNetworkError)
                })
    }

    override fun removeProfileImage(userId: String?, authorization: String) {
        // A null userId skips the request, and no callback fires.
        if (userId != null) {
            RetrofitClient.instance.removeProfileImage(userId, authorization)
                .subscribe({ model -> view?.onProfileImageRemoved(model) },
                    ErrorHandler(view, true) { throwable, error, isNetworkError ->
                        view?.onError(throwable, error, isNetworkError)
                    })
        }
    }

    override fun uploadProfileImage(authorization: String, profileImage: String?) {
        // With a null image nothing is uploaded, and the view is not notified.
        if (profileImage != null) {
            RetrofitClient.instance.uploadProfileImage(authorization, profileImage)
                .subscribe({ model -> view?.onProfileImageUploaded(model) },
                    ErrorHandler(view, true) { throwable, error, isNetworkError ->
                        view?.onError(throwable, error, isNetworkError)
                    })
        }
    }

    override fun logout(authorization: String) {
        RetrofitClient.instance.logoutUser(authorization)
            .subscribe({ model -> view?.onLoggedOut(model) },
                ErrorHandler(view, true) { throwable, error, isNetworkError ->
                    view?.onError(throwable, error, isNetworkError)
                })
    }
}
