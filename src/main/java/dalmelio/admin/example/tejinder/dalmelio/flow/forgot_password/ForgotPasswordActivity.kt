/*
 * Collects an email address, asks the reset-password presenter to start a reset, and sends the
 * user to the OTP verification screen or shows an alert. onCreate inflates the layout and then
 * runs initViews, which must finish before any click because it creates the PrefsStore that the
 * click handlers read through session. A valid submit shows the shared progress dialog and calls
 * presenter.resetPassword. The presenter answers through onResetSuccess or onError, and both of
 * them dismiss that dialog. Connectivity failures hide the form behind the no-internet panel, and
 * any success callback brings the form back.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.forgot_password

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import com.production.qtsouq.R

import android.support.v7.app.AlertDialog

import app.base.BaseMvpActivity
import app.network.ApiError
import app.resetpassword.ResetPasswordContract
import app.resetpassword.ResetPasswordPresenter
import app.resetpassword.ResetPasswordView
import app.util.DialogHolder
import app.util.PrefsStore

import java.net.SocketException

import kotlinx.android.synthetic.main.activity_forgot_password.*

import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.OTPVerificationActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class ForgotPasswordActivity : BaseMvpActivity<ResetPasswordView, ResetPasswordContract>(),
        ResetPasswordView, View.OnClickListener {

    /**
     * Receives the reset request, and its outcome comes back through the ResetPasswordView
     * callbacks below.
     */
    override val presenter: ResetPasswordContract = ResetPasswordPresenter()
    /**
     * Both lateinit fields are assigned in initViews, so reading either one before onCreate has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var deviceid: String
    lateinit var session: PrefsStore


    private fun initViews() {
        session = PrefsStore(this)
        // The ANDROID_ID from secure settings is handed to the session through setDeviceId on
        // every launch of this screen.
        this.deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceid)
        txt_title.text = getString(R.string.txt_forgot_pass)
        img_header.setImageResource(R.drawable.ic_close)
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)
        txt_forgot_submit.setOnClickListener(this)
    }

    /**
     * The branch order matters: the noInternet flag wins over an apiError, and an apiError wins
     * over the throwable's type. A SocketException only gets the panel when neither of those is
     * set.
     */
    override fun onError(throwable: Throwable?, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.getProgressDialog().dismiss()
        if (noInternet) {
            forgot_password_no_internet.visibility = View.VISIBLE
            layout_main_forgot_password.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException) {
            forgot_password_no_internet.visibility = View.VISIBLE
            layout_main_forgot_password.visibility = View.GONE
            txt_product_2.text = getString(R.string.e_internet)
        } else {
            // Uses toString when the throwable carries no message.
            showToastMessage(throwable!!.message ?: throwable.toString())
        }
    }

    /**
     * Any callback here restores the main form, even if a previous failure left the no-internet
     * panel showing. A null model only dismisses the progress dialog.
     */
    override fun onResetSuccess(model: StatusModel?) {
        forgot_password_no_internet.visibility = View.GONE
        layout_main_forgot_password.visibility = View.VISIBLE
        DialogHolder.getProgressDialog().dismiss()
        if (model != null) {
            if (model.status == 200) {
                showToastMessage(getString(R.string.txt_otp_success_msg))
                val intent = Intent(this, OTPVerificationActivity::class.java)
                intent.putExtra("from", "forgotpassword")
                intent.putExtra("otp", model.status_Response.otp_code)
                // Drops the "+974-" prefix, so "+974-55512345" is sent as "55512345". A number
                // without that exact prefix passes through unchanged.
                intent.putExtra("phonenumber", model.status_Response.mobile_number.replace("+974-", ""))
                intent.putExtra("forgotUserId", model.status_Response.user_id)
                startActivity(intent)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(model.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok), DismissClickListener)
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * A stateless singleton, so one instance serves every alert. It closes whichever dialog calls
     * it.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_header -> {
                onBackPressed()
            }
            // Retry resends whatever the email field currently holds, together with the session's
            // user token.
            R.id.retry -> {
                DialogHolder.showProgress(this, true)
                presenter.resetPassword(session.getUserToken().toString(), et_forgot_email.text.toString())
            }

            R.id.txt_forgot_submit -> {
                if (!TextUtils.isEmpty(et_forgot_email.text.toString())) {
                    if (et_forgot_email.text.toString().matches("^(([A-Za-z]|[A-Za-z]+[0-9]|[0-9]+[A-Za-z])[A-Za-z0-9]+.*)@[a-zA-Z0-9-]+((?![a-zA-Z0-9-]).[a-zA-Z0-9-]+)*.[a-zA-Z0-9]{2,}$".toRegex())) {
                        DialogHolder.showProgress(this, true)
                        presenter.resetPassword(session.getUserToken().toString(), et_forgot_email.text.toString())
                    } else {
                        showToastMessage(getString(R.string.e_invalidemail))
                    }
                } else {
                    showToastResource(R.string.e_email)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        initViews()
    }
}
