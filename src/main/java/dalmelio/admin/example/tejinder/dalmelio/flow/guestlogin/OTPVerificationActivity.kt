/*
 * Checks a six-digit one-time code, typed into six single-character fields, against a code that
 * arrives in the launching intent or from a resend request, then moves on according to the "from"
 * extra. setupScreen copies the extras into fields, builds the prompt text, wires the click
 * listeners and the focus-moving text watchers, and starts a 90-second countdown. onClick joins
 * the six fields and compares the result with otp. A match opens checkout with the carried order
 * values, returns a result to the caller, or opens password change. Resend requests go through the
 * presenter, whose onSendOtpSuccess or onError callbacks update the code, the timer and the
 * visible panel.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.production.qtsouq.R

import app.account.AccountContract
import app.account.AccountPresenter
import app.account.AccountView
import app.base.BaseMvpActivity
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore

import kotlinx.android.synthetic.main.activity_otp_verification.*

import java.net.SocketException
import java.util.concurrent.TimeUnit

import dalmelio.admin.example.tejinder.dalmelio.flow.change_password.ChangePasswordActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class OTPVerificationActivity : BaseMvpActivity<AccountView, AccountContract>(), AccountView, View.OnClickListener {
    override val presenter: AccountContract = AccountPresenter()
    lateinit var digit1: String
    lateinit var digit2: String
    lateinit var digit3: String
    lateinit var digit4: String
    lateinit var digit5: String
    lateinit var digit6: String
    lateinit var finalOtp: String
    /**
     * Expected code. It is set in every setupScreen branch, replaced after each successful resend,
     * and emptied by the countdown's onFinish; since onClick compares only six-character input, an
     * emptied value can never match.
     */
    lateinit var otp: String
    lateinit var phoneNumber: String
    lateinit var session: PrefsStore
    lateinit var noOfItems: String
    /**
     * Nullable checkout values are forwarded to CheckOutActivity as they were read, so a missing
     * extra is passed on as null.
     */
    var deliveryCharge: String? = null
    lateinit var subTotalAmount: String
    lateinit var couponAmount: String
    lateinit var totalAmount: String
    var deliveryId: String? = null
    var scheduleDate: String? = null
    var scheduleTime: String? = null
    var couponId: String? = null
    var couponCode: String? = null
    var purchaseType: String? = null
    var codAvailable: String? = null
    var quantity: String? = null
    var sizeId: String? = null
    /**
     * guestUserId and the lateinit checkout values are filled only in the else branch of
     * setupScreen, and forgotUserId only in the forgotpassword branch; each is read only on the
     * matching origin path of onClick, since reading an unfilled lateinit throws.
     */
    lateinit var guestUserId: String
    lateinit var forgotUserId: String
    var origin: String? = null
    var savedContact: String? = null


    /**
     * Handles the back arrow, verify, resend and retry buttons. Only verify works locally; resend
     * and retry ask the presenter for a new code and wait for its callbacks.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_back_arrow -> onBackPressed()
            R.id.txt_get_otp -> {
                digit1 = et_otp_one.text.toString().trim()
                digit2 = et_otp_two.text.toString().trim()
                digit3 = et_otp_three.text.toString().trim()
                digit4 = et_otp_four.text.toString().trim()
                digit5 = et_otp_five.text.toString().trim()
                digit6 = et_otp_six.text.toString().trim()
                // Each field is trimmed, so a field holding only spaces counts as empty: fields
                // "1","2","","4","5","6" join to "12456", length 5, and the otp_error toast is
                // shown instead of a comparison.
                finalOtp = digit1.plus(digit2).plus(digit3).plus(digit4).plus(digit5).plus(digit6)
                if (finalOtp.length == 6) {
                    // Plain string equality with the stored code; a wrong six-character entry
                    // shows otp_error2 and keeps the screen open.
                    if (otp == finalOtp) {
                        when (origin) {
                            // No "from" extra: guest checkout. The order values read in
                            // setupScreen are forwarded under the same keys, with userType fixed
                            // to "2", and finish removes this screen so back does not return to
                            // it.
                            null -> {
                                val intent = Intent(this, CheckOutActivity::class.java)
                                intent.putExtra("guestUserId", guestUserId)
                                intent.putExtra("userType", "2")
                                intent.putExtra("noOfItems", noOfItems)
                                intent.putExtra("deliverycharge", deliveryCharge)
                                intent.putExtra("subTotalAmount", subTotalAmount)
                                intent.putExtra("couponAmount", couponAmount)
                                intent.putExtra("totalAmount", totalAmount)
                                intent.putExtra("deliveryId", deliveryId)
                                intent.putExtra("scheduleDate", scheduleDate)
                                intent.putExtra("scheduleTime", scheduleTime)
                                intent.putExtra("couponId", couponId)
                                intent.putExtra("couponCode", couponCode)
                                intent.putExtra("purchaseType", purchaseType)
                                intent.putExtra("codavailable", codAvailable)
                                intent.putExtra("quantity", quantity)
                                intent.putExtra("sizeId", sizeId)
                                startActivity(intent)
                                finish()
                            }
                            "payment" -> {
                                // Payment origin: the code sends no new screen, only result code 2
                                // with a status extra back to the activity that started this one,
                                // and then closes.
                                val intent = Intent()
                                intent.putExtra("status", "sucess")
                                setResult(2, intent)
                                finish()
                            }
                            "forgotpassword" -> {
                                // Forgot-password origin: password change gets the user id, and
                                // this screen is not finished, so it stays underneath in the back
                                // stack.
                                val intent = Intent(this, ChangePasswordActivity::class.java)
                                intent.putExtra("from", "forgotpassword")
                                intent.putExtra("forgotUserId", forgotUserId)
                                startActivity(intent)
                            }
                        }

                    } else {
                        showToastMessage(getString(R.string.otp_error2))
                    }
                } else {
                    showToastMessage(getString(R.string.otp_error))
                }

            }
            // Retry button on the no-internet panel; the progress dialog shown here is dismissed
            // in onSendOtpSuccess or onError, whichever the presenter calls.
            R.id.retry -> {
                DialogHolder.showProgress(this, true)
                presenter.sendOtp(phoneNumber)
            }
            // Resend is greyed and disabled until the countdown's onFinish turns it blue and
            // enables it again, so no further request can be made from it while a window is
            // running.
            R.id.txt_resend_otp -> {
                txt_resend_otp.setTextColor(ContextCompat.getColor(context, R.color.colorGrey))
                txt_resend_otp.isEnabled = false
                DialogHolder.showProgress(this, true)
                presenter.sendOtp(phoneNumber)
            }


        }
    }

    /**
     * The registration result has no effect on this screen.
     */
    override fun onRegisterSuccess(status: StatusModel) {
    }

    /**
     * Dismisses the progress dialog and restores the main layout before looking at the status, so
     * the offline panel from an earlier onError is hidden again even when the server rejects the
     * request.
     */
    override fun onSendOtpSuccess(status: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        no_internet_otp.visibility = View.GONE
        layout_main_otp.visibility = View.VISIBLE
        // Only a status whose text is exactly "200" counts as success; any other value shows the
        // server's message and keeps the previous otp.
        if (status.status.toString() == "200") {
            showToastMessage(getString(R.string.txt_resend_otp))
            otp = status.status_Response.code
            startCountdownTimer()
        } else {
            showToastMessage(status.status_Response.message)
        }

    }

    /**
     * setContentView must run before setupScreen, because the synthetic view properties used there
     * resolve against this inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        setupScreen()
    }

    /**
     * Checks run in order: the noInternet flag, then a server error, then a SocketException that
     * is also shown as the offline panel but with different text, and finally a toast that falls
     * back to toString when the throwable has no message.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (noInternet) {
            no_internet_otp.visibility = View.VISIBLE
            layout_main_otp.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException) {
            no_internet_otp.visibility = View.VISIBLE
            layout_main_otp.visibility = View.GONE
            txt_product_2.text = getString(R.string.e_internet)
        } else {
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }


    /**
     * Counts down 90000 ms in 1000 ms ticks, so the label starts near 01:30. For 75000 ms left,
     * minutes are 1 minus 0 whole hours, which gives 1. Seconds are 75 minus 60, which gives 15.
     * The label shows "01:15".
     */
    fun startCountdownTimer() {
        val startTime = (90000).toLong()
        val interval = (1000).toLong()
        object : CountDownTimer(startTime, interval) {
            override fun onTick(millisUntilFinished: Long) {
                val time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                lable_otp_time.visibility = View.VISIBLE
                lable_otp_time.text = time
                // format the textview to show the easily readable format
            }

            // When the window ends, the label is hidden, the expected code is cleared and resend
            // is re-enabled.
            override fun onFinish() {
                // this function will be called when the timecount is finished
                lable_otp_time.visibility = View.GONE
                otp = ""
                txt_resend_otp.setTextColor(ContextCompat.getColor(context, R.color.com_facebook_blue))
                txt_resend_otp.isEnabled = true
            }

        }.start()
    }

    /**
     * Reads the intent and preferences into fields, prepares the verify layout and registers all
     * listeners; it must run before any click, since onClick reads the lateinit fields it fills.
     */
    fun setupScreen() {
        session = PrefsStore(this@OTPVerificationActivity)
        // email is force-unwrapped, so a null stored email throws here; an empty one leaves
        // savedContact null and the prompt omits the " and ..." part.
        if (session.email!!.length > 0) {
            savedContact = session.email

        }

        // origin selects both which extras are read here and which branch onClick takes after a
        // match.
        origin = intent.getStringExtra("from")
        when (origin) {
            "payment" -> {
                // Payment and forgot-password launches carry only the code and phone number (plus
                // forgotUserId for the latter); the checkout fields stay unfilled because only the
                // null-origin click path reads them.
                otp = intent.getStringExtra("otp")
                phoneNumber = intent.getStringExtra("phonenumber")
            }
            "forgotpassword" -> {
                otp = intent.getStringExtra("otp")
                phoneNumber = intent.getStringExtra("phonenumber")
                forgotUserId = intent.getStringExtra("forgotUserId")
            }
            else -> {
                phoneNumber = intent.getStringExtra("phonenumber")
                val countryPhoneNumber: String = intent.getStringExtra("countryphonenumber")
                otp = intent.getStringExtra("otp")
                guestUserId = intent.getStringExtra("guestUserId")
                noOfItems = intent.getStringExtra("noOfItems")
                deliveryCharge = intent.getStringExtra("deliverycharge")
                subTotalAmount = intent.getStringExtra("subTotalAmount")
                couponAmount = intent.getStringExtra("couponAmount")
                totalAmount = intent.getStringExtra("totalAmount")
                deliveryId = intent.getStringExtra("deliveryId")
                scheduleDate = intent.getStringExtra("scheduleDate")
                scheduleTime = intent.getStringExtra("scheduleTime")
                couponId = intent.getStringExtra("couponId")
                couponCode = intent.getStringExtra("couponCode")
                purchaseType = intent.getStringExtra("purchaseType")
                codAvailable = intent.getStringExtra("codavailable")
                quantity = intent.getStringExtra("quantity")
                sizeId = intent.getStringExtra("sizeId")

            }
        }
        // Switches the shared layout from its get-code state to the verify state, relabelling the
        // same txt_get_otp button as verify.
        linear_otp_verify.visibility = View.VISIBLE
        linear_get_otp.visibility = View.GONE
        image_otp_main.setImageResource(R.drawable.ic_otp_verification)
        txt_get_otp.text = getString(R.string.verify)
        txt_title.text = getString(R.string.lable_otp_verification)
        if (origin == "forgotpassword") {
            // The forgot-password prompt always puts the "+974-" prefix before the number,
            // whatever the language, and appends the saved email when there is one.
            txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + "+974" + "-" + phoneNumber + (savedContact?.let { " and $it" } ?: "")
        } else {
            // The prompt is built from the language preference. An empty value or "en" gives the
            // prefix-before-number form. The other compared value puts the number first with
            // "974+" after it, or shows only the number when no contact is saved. Any other value
            // leaves the layout's text.
            if (session.languageSelect.toString().length == 0) {
                if (savedContact != null) {
                    txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + "+974" + "-" + phoneNumber + " and " + savedContact
                } else {
                    txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + "+974" + "-" + phoneNumber

                }
            } else if (session.languageSelect == "\u0645\u0639") {
                if (savedContact != null) {
                    txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + phoneNumber + "-" + "974+" + " and " + savedContact

                } else {
                    txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + phoneNumber

                }
            } else if (session.languageSelect == "en") {
                if (savedContact != null) {
                    txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + "+974" + "-" + phoneNumber + " and " + savedContact
                } else {
                    txt_with_phone_no.text = getString(R.string.lable_otp_verify) + " " + "+974" + "-" + phoneNumber

                }
            }

        }
        // All four buttons share onClick, which tells them apart by view id.
        retry.setOnClickListener(this)
        img_back_arrow.setOnClickListener(this)
        txt_get_otp.setOnClickListener(this)
        txt_resend_otp.setOnClickListener(this)
        // Opens the first 90-second window for the code delivered in the intent.
        startCountdownTimer()
        // The six watchers form a focus chain. Typing a character moves focus to the next field,
        // and clearing a field (length 0) moves it back to the previous one. The first field has
        // no backward step.
        et_otp_one.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (et_otp_one.text.length >= 1) {
                    et_otp_two.requestFocus()
                }
            }
        })
        et_otp_two.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = et_otp_two.text.length
                if (length >= 1) {
                    et_otp_three.requestFocus()
                } else if (length == 0) {
                    et_otp_one.requestFocus()
                }
            }
        })
        et_otp_three.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = et_otp_three.text.length
                if (length >= 1) {
                    et_otp_four.requestFocus()
                } else if (length == 0) {
                    et_otp_two.requestFocus()
                }
            }
        })
        et_otp_four.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = et_otp_four.text.length
                if (length >= 1) {
                    et_otp_five.requestFocus()
                } else if (length == 0) {
                    et_otp_three.requestFocus()
                }
            }
        })
        et_otp_five.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = et_otp_five.text.length
                if (length >= 1) {
                    et_otp_six.requestFocus()
                } else if (length == 0) {
                    et_otp_four.requestFocus()
                }
            }
        })
        et_otp_six.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // After the sixth digit is entered, focus wraps back to the first field rather than
            // staying on the last.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = et_otp_six.text.length
                if (length >= 1) {
                    et_otp_one.requestFocus()
                } else if (length == 0) {
                    et_otp_five.requestFocus()
                }
            }
        })
    }
}
