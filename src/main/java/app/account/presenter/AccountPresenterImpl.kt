package app.account.presenter

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class AccountPresenterImpl : BasePresenter<AccountView>(), AccountPresenter {

    override fun fetchUserStatus(userId: String, authorization: String) {
        // view? skips delivery whenever view is null, so success and error results are then
        // dropped.
        RetrofitClient.instance.getUserDetails(userId, authorization)
            ?.subscribe({ model -> view?.onUserStatusLoaded(model) },
                ErrorHandler(view, true) { throwable, error, isProfile ->
                    view?.onError(throwable, error, isProfile)
                })
    }

    override fun updateStatus(userId: String?, authorization: String) {
        // With a null userId no request is made and the view gets no callback.
        if (userId != null) {
            RetrofitClient.instance.removeProfileImage(userId, authorization)
                .subscribe({ model -> view?.onStatusUpdated(model) },
                    ErrorHandler(view, true) { throwable, error, isProfile ->
                        view?.onError(throwable, error, isProfile)
                    })
        }
    }

    override fun uploadProfileImage(authorization: String, userId: String?) {
        if (userId != null) {
            RetrofitClient.instance.uploadProfileImage(authorization, userId)
                .subscribe({ model -> view?.onStatusChanged(model) },
                    ErrorHandler(view, true) { throwable, error, isProfile ->
                        view?.onError(throwable, error, isProfile)
                    })
        }
    }

    override fun loadStatus(authorization: String) {
        // Only authorization is needed; no user id is sent.
        RetrofitClient.instance.logoutUser(authorization)
            .subscribe({ model -> view?.onStatusLoaded(model) },
                ErrorHandler(view, true) { throwable, error, isProfile ->
                    view?.onError(throwable, error, isProfile)
                })
    }
}
