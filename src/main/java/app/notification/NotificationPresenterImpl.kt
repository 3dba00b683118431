package app.notification

import app.base.BasePresenter
import app.network.ApiError
import app.network.ErrorHandler
import app.network2.RetrofitClient

class NotificationPresenterImpl : BasePresenter<NotificationView>(),
    NotificationPresenter {

    override fun registerDevice(
        token: String,
        registerToken: String?,
        deviceType: String,
        deviceToken: String,
        userId: String
    ) {
        // A null registerToken skips the request entirely, so the view gets neither a response nor
        // an error.
        if (registerToken != null) {
            val registerObservable = RetrofitClient.instance.getPushNotificationList(token, registerToken, deviceType, deviceToken, userId)
            // Both callbacks go through view?, so nothing is shown if the view is null when the
            // result arrives.
            registerObservable.subscribe({ response ->
                view?.showRegisterResponse(response)
            }, ErrorHandler(view, true, {
                throwable: Throwable, apiErr: ApiError?, isInternetIssue: Boolean ->
                view?.showError(throwable, apiErr, isInternetIssue)
            }))
        }
    }

    override fun sendLink(token: String, link: String) {
        // Only link goes into the request. Errors take the same ErrorHandler path as
        // registerDevice.
        val regObservables = RetrofitClient.instance.fetchPageByUrl(link)
        regObservables.subscribe({ response ->
            view?.showLinkResponse(response)
        }, ErrorHandler(view, true, {
                throwable: Throwable, apiError: ApiError?, isInternetIssue: Boolean ->
            view?.showError(throwable, apiError, isInternetIssue)
        }))
    }

}
