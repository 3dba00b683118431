package app.notification

import app.base.BasePresenter
import app.network.ApiError
import app.network.ErrorHandler
import app.network2.RetrofitClient

class NotificationPresenterImpl : BasePresenter<NotificationView>(),
    NotificationPresenter {

    override fun loadNotifications(
        token: String,
        deviceId: String?,
        deviceType: String,
        deviceToken: String,
        userId: String
    ) {
        // A null deviceId skips the request entirely, so the view gets neither a response nor
        // an error.
        if (deviceId != null) {
            // Both callbacks go through view?, so nothing is shown if the view is null when the
            // result arrives.
            RetrofitClient.instance.getPushNotificationList(token, deviceId, deviceType, deviceToken, userId).subscribe({ response ->
                view?.showNotifications(response)
            }, ErrorHandler(view, true, {
                throwable: Throwable, apiErr: ApiError?, isInternetIssue: Boolean ->
                view?.showError(throwable, apiErr, isInternetIssue)
            }))
        }
    }

    override fun sendLink(token: String, link: String) {
        // Only link goes into the request. Errors take the same ErrorHandler path as
        // loadNotifications.
        RetrofitClient.instance.fetchPageByUrl(link).subscribe({ response ->
            view?.showLinkResponse(response)
        }, ErrorHandler(view, true, {
                throwable: Throwable, apiError: ApiError?, isInternetIssue: Boolean ->
            view?.showError(throwable, apiError, isInternetIssue)
        }))
    }

}
