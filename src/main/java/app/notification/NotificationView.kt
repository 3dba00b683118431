/*
 * Callbacks for a notification screen. List and link results both arrive as StatusModel, and
 * failures arrive through showError.
 */
package app.notification

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface NotificationView : MvpView {
    fun showNotifications(model: StatusModel)
    
    fun showLinkResponse(model: StatusModel)

    fun showError(error: Throwable, apiError: ApiError?, isInternetIssue: Boolean)
}
