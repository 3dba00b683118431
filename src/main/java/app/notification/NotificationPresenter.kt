package app.notification

import app.base.MvpPresenter

interface NotificationPresenter : MvpPresenter<NotificationView> {
    /**
     * registerToken may be null, unlike the other arguments.
     */
    fun registerDevice(
        token: String,
        registerToken: String?,
        deviceType: String,
        deviceToken: String,
        userId: String
    )

    /**
     * The server's reply is delivered through showLinkResponse.
     */
    fun sendLink(token: String, link: String)
}
