/*
 * Shows a screen of five feedback questions, lets the user rate each one and sends the ratings
 * back through the presenter. initViews stores the device id, shows the shared progress dialog and
 * asks the presenter for the questions. The presenter answers through onQuestionsLoaded,
 * onFeedbackSaved or onError, and each of these dismisses that progress dialog. Ratings are kept
 * in five int fields that stay 0 until a row's bar changes. Submit joins the fields in row order
 * and pairs them with the fixed ids "1,2,3,4,5". Load failures swap the form for a no-internet
 * panel whose retry button reloads the questions.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.app_feedback

import android.support.v7.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import app.base.BaseMvpActivity
import app.common.ViewIds
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import feedback.FeedbackAdapter
import feedback.FeedbackPresenter
import feedback.FeedbackPresenterImpl
import feedback.FeedbackView
import java.net.SocketException
import java.util.ArrayList
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * This class is the view the presenter reports back to, and it is also the click listener for the
 * retry, back and submit views.
 */
class AppFeedbackActivity : BaseMvpActivity<FeedbackView, FeedbackPresenter>(), FeedbackView, View.OnClickListener {

    lateinit var deviceid: String
    lateinit var session: PrefsStore
    /**
     * Each rating is 0 until its row's bar changes, and 0 counts as unrated. Submit refuses only
     * when all five are still 0.
     */
    private var firstRating = 0
    private var secondRating = 0
    private var thirdRating = 0
    private var fourthRating = 0
    private var fifthRating = 0
    lateinit var appFeedbackAdapter: FeedbackAdapter

    override val presenter: FeedbackPresenter = FeedbackPresenterImpl()

    /**
     * Filled only on a "200" load, always with exactly five entries whose indexes match the row
     * positions.
     */
    val questions: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.app_feedback_activity)
        initViews()

    }

    /**
     * Shows the progress dialog before the load request because the presenter callbacks are what
     * dismiss it.
     */
    fun initViews() {
        session = PrefsStore(this)
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // The device id is written to the session before any request is made.
        session.deviceId = deviceid
        findViewById<MyAppBold>(ViewIds.txt_title).text = getString(R.string.txt_app_feedback)
        findViewById<RecyclerView>(ViewIds.recycler_app_feedback).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recycler_app_feedback).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        //show progress dialog while loading the feedback questions
        DialogHolder.showProgress(this, true)
        presenter.loadFeedbackQuestions(session.userToken.toString())
        findViewById<MyAppBold>(ViewIds.retry).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.img_header).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.txt_app_feedback_submit).setOnClickListener(this)

        // Each click on a row replaces that row's RatingBar listener. Ratings are recorded only
        // through a listener set this way.
        findViewById<RecyclerView>(ViewIds.recycler_app_feedback).addOnItemTouchListener(RecyclerItemClickListener(this@AppFeedbackActivity, findViewById<RecyclerView>(ViewIds.recycler_app_feedback), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val viewHolder = findViewById<RecyclerView>(ViewIds.recycler_app_feedback).findViewHolderForAdapterPosition(position)
                //It will handle the click event of ratingbar and get the rating
                viewHolder!!.itemView.findViewById<RatingBar>(R.id.ratingbar_app_feedback).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                    when (position) {
                        // rating.toInt() truncates, so 3.5 stars is stored as 3. Positions above 4
                        // match no branch and are ignored.
                        0 -> setFirstRating(ratingBar.rating.toInt())
                        1 -> setSecondRating(ratingBar.rating.toInt())
                        2 -> setThirdRating(ratingBar.rating.toInt())
                        3 -> setFourthRating(ratingBar.rating.toInt())
                        4 -> setFifthRating(ratingBar.rating.toInt())
                    }
                }

            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))
    }

    /**
     * The five setters only store the value. Submit reads the fields directly.
     */
    fun setFifthRating(rating: Int) {
        fifthRating = rating
    }

    fun setFourthRating(rating: Int) {
        fourthRating = rating

    }

    fun setFirstRating(rating: Int) {
        firstRating = rating
    }

    fun setThirdRating(rating: Int) {
        thirdRating = rating
    }

    fun setSecondRating(rating: Int) {
        secondRating = rating
    }

    /**
     * The no-internet panel is hidden and the form shown before the status is checked, so a
     * non-200 reply also leaves the form visible. If data is null, only the progress dialog is
     * dismissed.
     */
    override fun onQuestionsLoaded(data: StatusModel?) {
        findViewById<View>(ViewIds.app_feedback_no_internet).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.layout_main_app_feedback).visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (data != null) {
            // The status is compared as text, so any status whose string form is "200" counts as
            // success.
            when (data.status.toString()) {
                "200" -> {
                    // The order of these adds fixes row positions 0 to 4, which the rating handler
                    // and the submitted id order rely on; questions loaded again on retry replace
                    // the earlier ones.
                    questions.clear()
                    questions.add(data.status_Response.questions.one)
                    questions.add(data.status_Response.questions.two)
                    questions.add(data.status_Response.questions.three)
                    questions.add(data.status_Response.questions.four)
                    questions.add(data.status_Response.questions.five)
                    // A new adapter is built on every successful load, replacing any adapter set
                    // earlier.
                    appFeedbackAdapter = FeedbackAdapter(questions, this)
                    findViewById<RecyclerView>(ViewIds.recycler_app_feedback).adapter = appFeedbackAdapter
                }
                else -> {
                    // A non-200 load shows the server message in a dialog that can only be
                    // dismissed. The screen stays open with whatever rows it had before.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.txt_Alert))
                    builder.setMessage(data.status_Response.message)
                    builder.setCancelable(false)
                    builder.setPositiveButton(getString(R.string.txt_ok), DismissAlertListener)
                    val alertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * Like the load callback, a null reply only dismisses the progress dialog.
     */
    override fun onFeedbackSaved(data: StatusModel?) {
        DialogHolder.progressDialog.dismiss()
        if (data != null) {
            when (data.status.toString()) {
                "200" -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.txt_success))
                    builder.setMessage(data.status_Response.message)
                    builder.setCancelable(false)
                    // Because the dialog is not cancelable, pressing OK is the only way to close
                    // it, and OK finishes the activity.
                    builder.setPositiveButton(getString(R.string.txt_ok)) { dialog, which ->
                        finish()
                    }
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
                else -> {
                    // A failed save keeps the screen and the stored ratings, so the user can
                    // submit again.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.txt_Alert))
                    builder.setMessage(data.status_Response.message)
                    builder.setCancelable(false)
                    builder.setPositiveButton(getString(R.string.txt_ok), DismissErrorListener)
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Ids other than these three do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.retry -> {
                // Retry shows the progress dialog again before reloading, for the same reason as
                // in initViews. On success, the new questions replace the list.
                DialogHolder.showProgress(this, true)
                presenter.loadFeedbackQuestions(session.userToken.toString())
            }
            R.id.img_header -> onBackPressed()

            R.id.txt_app_feedback_submit ->
                //It will check whether the user has given the rating to the question or not
                if (firstRating == 0 && secondRating == 0 && thirdRating == 0 && fourthRating == 0 && fifthRating == 0) {
                    showToastMessage(getString(R.string.er_no_feedback))
                } else {
                    // For example, ratings 4,0,5,3,2 become "4,0,5,3,2", which matches ids 1 to 5
                    // by position.
                    val ratings = firstRating.toString() + "," + secondRating.toString() + "," + thirdRating.toString() + "," + fourthRating.toString() + "," + fifthRating.toString()
                    DialogHolder.showProgress(this, true)
                    presenter.saveFeedback(session.userToken.toString(), "1,2,3,4,5", ratings)
                }
        }
    }

    /**
     * The checks run in order: the no-internet flag first, then an API error, then
     * SocketException, then the throwable's message.
     */
    override fun onError(throwable: Throwable, error: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        when {
            noInternet -> {

                // Hides the form and shows the panel that holds the retry button.
                findViewById<View>(ViewIds.app_feedback_no_internet).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.layout_main_app_feedback).visibility = View.GONE
                findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.no_internet)
            }

            error != null -> showToastMessage(error.toString())

            // A SocketException shows the same panel, but with the e_internet text instead of
            // no_internet.
            throwable is SocketException -> {

                findViewById<View>(ViewIds.app_feedback_no_internet).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.layout_main_app_feedback).visibility = View.GONE
                findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.e_internet)
            }

            else -> showToastMessage(throwable.message ?: throwable.toString())
        }
    }

    /**
     * A stateless singleton, so one instance serves every dialog. It dismisses only the dialog
     * passed to it.
     */
    object DismissAlertListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Behaves the same as DismissAlertListener and is used for failed saves.
     */
    object DismissErrorListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
