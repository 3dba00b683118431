/*
 * Lets a user change their password, or set a new one after a forgot-password flow, depending on
 * whether the launching intent carries a "from" extra. initViews reads the extras, stores the
 * device id in PrefsStore, wires the click listeners and hides the current-password row in reset
 * mode. onClick checks the fields in a fixed order and, if they pass, shows a progress dialog and
 * hands the request to the presenter. The presenter answers through showError, onPasswordChanged
 * or onPasswordReset, and each of these dismisses that dialog. onCreate must set the layout before
 * initViews touches the synthetic views.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.change_password

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import com.production.qtsouq.R

import app.base.BaseMvpActivity
import app.network.ApiError
import app.password.PasswordPresenter
import app.password.PasswordPresenterImpl
import app.password.PasswordView
import app.util.DialogHolder
import app.util.PrefsStore

import android.support.v7.app.AlertDialog

import java.net.SocketException

import kotlinx.android.synthetic.main.activity_change_password.*

import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class ChangePasswordActivity : BaseMvpActivity<PasswordView, PasswordPresenter>(), PasswordView, View.OnClickListener {

    private lateinit var session: PrefsStore
    private lateinit var deviceid: String
    /**
     * Null selects change-password mode; any non-null "from" extra selects reset mode, with no
     * current-password field.
     */
    private var fromScreen: String? = null
    /**
     * Only used in reset mode, where it is force-unwrapped, so a reset launch without the
     * "forgotUserId" extra throws on submit.
     */
    private var forgotUserId: String? = null
    /**
     * Created when the activity is constructed, before onCreate, so it is ready when the first
     * click arrives.
     */
    override val presenter: PasswordPresenter = PasswordPresenterImpl()


    /**
     * Initialize all view's
     */
    private fun initViews() {
        fromScreen = intent.getStringExtra("from")
        forgotUserId = intent.getStringExtra("forgotUserId")
        session = PrefsStore(this@ChangePasswordActivity)
        // The ANDROID_ID is saved to the session on every launch of this screen.
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceid)

        txt_update_password.setOnClickListener(this)
        img_header.setOnClickListener(this)

        if (fromScreen != null) {
            txt_title.text = getString(R.string.txt_forgot_pass)
            relative_current_pass.visibility = View.GONE
        } else {
            txt_title.text = getString(R.string.txt_changepassword)
            relative_current_pass.visibility = View.VISIBLE
        }
    }


    /**
     * All click event are defining here
     */
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.img_header -> onBackPressed()

            // Sends the change-password request again with the current field values and skips all
            // the field checks.
            R.id.retry -> {
                DialogHolder.showProgressDialog(this@ChangePasswordActivity, true)
                presenter.changePassword(
                    session.getUserId().toString(),
                    et_current_pass.text.toString(),
                    et_new_pass.text.toString(),
                    et_confirm_pass.text.toString(),
                    session.getUserToken().toString()
                )
            }
            R.id.txt_update_password -> {
                if (fromScreen == null) {
                    when {
                        // The branches are checked top to bottom and the first match wins, so the
                        // user sees only one message per tap.
                        TextUtils.isEmpty(et_current_pass.text.toString()) -> {
                            showToastMessage(getString(R.string.er_current_pass))
                        }
                        TextUtils.isEmpty(et_new_pass.text.toString()) -> {
                            showToastMessage(getString(R.string.er_new_pass))
                        }
                        TextUtils.isEmpty(et_confirm_pass.text.toString()) -> {
                            showToastMessage(getString(R.string.er_confirm_pass))
                        }
                        // The length rule runs before the pattern, so "ab1!" (4 characters) gets
                        // the minimum-length toast even though the pattern alone would accept it.
                        et_new_pass.text.toString().length < 5 -> {
                            showToastResource(R.string.minimumlen)
                        }
                        // The pattern needs at least one digit, one letter and one of @#$%^&+=!,
                        // with no whitespace. For example "abc12!" is sent, while "abcdef1" has no
                        // special character and falls through to the else branch.
                        Regex("^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$").matches(et_new_pass.text.toString()) -> {
                            DialogHolder.showProgressDialog(this@ChangePasswordActivity, true)
                            presenter.changePassword(
                                session.getUserId().toString(),
                                et_current_pass.text.toString(),
                                et_new_pass.text.toString(),
                                et_confirm_pass.text.toString(),
                                session.getUserToken().toString()
                            )
                        }
                        else -> {
                            showToastResource(R.string.minimumlen)
                        }
                    }
                } else {
                    // Same checks as change mode, minus the current-password check, since that row
                    // is hidden here.
                    when {
                        TextUtils.isEmpty(et_new_pass.text.toString()) -> {
                            showToastMessage(getString(R.string.er_new_pass))
                        }
                        TextUtils.isEmpty(et_confirm_pass.text.toString()) -> {
                            showToastMessage(getString(R.string.er_confirm_pass))
                        }
                        et_new_pass.text.toString().length < 5 -> {
                            showToastResource(R.string.minimumlen)
                        }
                        Regex("^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$").matches(et_new_pass.text.toString()) -> {
                            DialogHolder.showProgressDialog(this@ChangePasswordActivity, true)
                            // The request carries only the user id from the intent, with no
                            // session token or current password.
                            presenter.resetPassword(
                                forgotUserId!!,
                                et_new_pass.text.toString(),
                                et_confirm_pass.text.toString()
                            )
                        }
                        else -> {
                            showToastResource(R.string.minimumlen)
                        }
                    }
                }
            }

        }
    }


    override fun showError(throwable: Throwable, apiError: ApiError?, isNoInternet: Boolean) {
        // Assumes the progress dialog was created by an earlier submit; it is dismissed before any
        // message is shown.
        DialogHolder.progressDialog.dismiss()
        // The cases are checked in order: no connection, then a server error, then a
        // SocketException. Any other throwable closes the dialog and shows nothing.
        if (isNoInternet) {
            showToastResource(R.string.e_inernet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException) {
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }

    /***
     * on Change Password
     */
    override fun onPasswordChanged(status: StatusModel) {

        // Hides the no-internet view and shows the main layout again, so the form is visible after
        // a reply.
        change_pass_no_internet.visibility = View.GONE
        layout_main.visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        // Comparing the string form means a status of 200 matches whether the field is numeric or
        // text.
        if (status.status.toString() == "200") {
            showToastMessage(status.status_Response.message)
            finish()
        } else {


            // The alert can't be cancelled, so the user must tap OK. The screen stays open so they
            // can correct the input.
            val alert = AlertDialog.Builder(this@ChangePasswordActivity)
            alert.setTitle(getString(R.string.txt_Alert))
            alert.setMessage(status.status_Response.message)
            alert.setCancelable(false)
            alert.setPositiveButton(
                getString(R.string.txt_ok)
            ) { dialog, which -> dialog.dismiss() }
            val alertDialog = alert.create()
            alertDialog.show()
        }

    }

    /***
     * onPasswordReset
     */
    override fun onPasswordReset(status: StatusModel) {

        DialogHolder.progressDialog.dismiss()
        if (status.status.toString() == "200") {
            showToastMessage(status.status_Response.message)
            val i = Intent(this, LoginActivity::class.java)
            i.putExtra("from_splash", true)
            // Clearing the task removes this screen and everything under it, so Back from the
            // login screen doesn't return here.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)

        } else {
            // On failure it only shows the server message, and the user stays on the form.
            showToastMessage(status.status_Response.message)
        }
    }


    /**
     * Overridden methods of Android component's
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initViews, because the synthetic view references need the inflated
        // layout.
        setContentView(R.layout.activity_change_password)
        initViews()

    }


}
