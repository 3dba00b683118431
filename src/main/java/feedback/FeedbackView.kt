/*
 * Receives feedback results: the StatusModel from a saved answer or from loaded questions. A
 * failure of either request arrives through onError.
 */
package feedback

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface FeedbackView : MvpView {
    fun onFeedbackSaved(statusModel: StatusModel?)

    fun onError(thr: Throwable, apiError: ApiError?, isConnectivityError: Boolean)

    fun onQuestionsLoaded(statusModel: StatusModel?)
}
