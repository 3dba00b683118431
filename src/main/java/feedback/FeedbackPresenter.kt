package feedback

import app.base.MvpPresenter

interface FeedbackPresenter: MvpPresenter<FeedbackView> {
    /**
     * Token is non-null here, unlike the address calls, so callers must supply one.
     */
    fun saveFeedback(token: kotlin.String,
                    question_id: kotlin.String,
                    answer_id: kotlin.String)
    fun loadFeedbackQuestions(token: kotlin.String)
}
