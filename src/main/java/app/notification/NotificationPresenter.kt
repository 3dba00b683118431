package app.notification

import app.base.MvpPresenter

interface NotificationPresenter : MvpPresenter<NotificationView> {
    /**
     * deviceId may be null, unlike the other arguments.
     */
    fun loadNotifications(
        token: String,
        deviceId: String?,
        deviceType: String,
        deviceToken: String,
        userId: String
    )

    /**
     * The server's reply is delivered through showLinkResponse.
     */
    fun sendLink(token: String, link: String)
}
