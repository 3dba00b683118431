/*
 * Sends feedback requests through RetrofitClient and hands each outcome to the attached
 * FeedbackView. Each method subscribes with a success action that passes the StatusModel to its
 * own callback, and an ErrorHandler whose lambda forwards failures to onError. Because both
 * methods share onError, that callback alone does not show whether submitting or loading failed.
 * Results are dropped when no view is attached.
 */
package feedback

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient
import rx.functions.Action1
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class FeedbackPresenterImpl : BasePresenter<FeedbackView>(), FeedbackPresenter {

    override fun saveFeedback(
            token: String,
            question_id: String,
            answer_id: String
    ) {
        RetrofitClient.submitSurveyAnswer(
                token,
                question_id,
                answer_id
        ).subscribe(
                Action1<StatusModel> { it ->
                    view?.onFeedbackSaved(it)
                }, ErrorHandler(view, true,
                { thr, apiError, isConnectivityError ->
                    view?.onError(thr, apiError, isConnectivityError)
                })
        )
    }

    override fun loadFeedbackQuestions(token: String) {
        RetrofitClient.getAppFeedback(
                token
        ).subscribe(
                Action1<StatusModel> { it ->
                    view?.onQuestionsLoaded(it)
                }, ErrorHandler(view, true,
                { thr, apiError, isConnectivityError ->
                    view?.onError(thr, apiError, isConnectivityError)
                })
        )
    }

}
