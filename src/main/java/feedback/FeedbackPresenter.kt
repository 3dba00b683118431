/*
 * Actions a feedback screen can request: submitting one answer, or fetching the questions.
 */
package feedback

import app.base.MvpPresenter

interface FeedbackPresenter: MvpPresenter<FeedbackView> {
    fun saveFeedback(token: String,
                    question_id: String,
                    answer_id: String)
    fun loadFeedbackQuestions(token: String)
}
