/*
 * Runs the guest checkout step that takes a phone number, checks it, and asks the account
 * presenter to register the guest, then passes the returned OTP and every checkout value on to
 * OTPVerificationActivity. Checkout values arrive as intent extras in initView and leave unchanged
 * in onRegisterSuccess under the same keys. A click on the get-OTP view runs isValidMobile, then
 * validatePhoneNumber, which reports a failed region lookup through the shared parseFailed flag
 * that onClick reads and clears. Presenter results come back through onRegisterSuccess or onError;
 * onError can swap the form for a no-internet panel, and retry swaps it back and registers again.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import app.common.ViewIds
import app.account.AccountContract
import app.account.AccountPresenter
import app.account.AccountView
import app.base.BaseMvpActivity
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.net.SocketException
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Acts as the AccountView the presenter reports to, and as the click listener for the retry, back
 * and get-OTP views.
 */
class OTPActivity : BaseMvpActivity<AccountView, AccountContract>(), AccountView, View.OnClickListener {

    override fun onSendOtpSuccess(status: StatusModel) {
    }

    override val presenter: AccountContract = AccountPresenter()
    /**
     * Supplies the device id and FCM token sent with every register call.
     */
    lateinit var sessionManager: PrefsStore
    lateinit var phoneNumber: String
    lateinit var countryCode: String
    lateinit var name: String
    lateinit var emailId: String
    /**
     * Set only by validatePhoneNumber when the region lookup throws; onClick clears it before the
     * next attempt.
     */
    var parseFailed: Boolean = false
    /**
     * Assigned only from a successful register response, just before it is forwarded.
     */
    lateinit var guestUserId: String
    lateinit var noOfItems: String
    /**
     * Nullable checkout values are never read here, only forwarded, so null passes through as
     * null.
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


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        initView()
    }


    /**
     * Must run before any click, since onClick and the callbacks read these lateinit fields and
     * sessionManager.
     */
    fun initView() {
        sessionManager = PrefsStore(this)

        // Extra keys must match the caller's spelling exactly, including the lower-case keys such
        // as "email_id", "deliverycharge" and "codavailable".
        phoneNumber = intent.getStringExtra("phoneNumber")
        countryCode = intent.getStringExtra("countryCode")
        name = intent.getStringExtra("name")
        emailId = intent.getStringExtra("email_id")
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

        val title = findViewById<MyAppBold>(ViewIds.txt_title)
        title.text = getString(R.string.lable_otp_verification)
        val txtGetOtpPhone = findViewById<TextInputEditText>(ViewIds.et_get_otp_phone)
        // Prefills the editable field; whatever text it holds at click time, not phoneNumber, is
        // what gets registered.
        txtGetOtpPhone.setText(phoneNumber)


        findViewById<MyAppBold>(ViewIds.retry).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.img_back_arrow).setOnClickListener(this)
        findViewById<MyAppBold>(ViewIds.txt_get_otp).setOnClickListener(this)

    }

    /**
     * Null or empty input returns false; otherwise the whole string must match the platform's
     * loose PHONE pattern.
     */
    fun isValidMobile(phone: CharSequence?): Boolean {
        return if (!TextUtils.isEmpty(phone)) {
            Patterns.PHONE.matcher(phone!!).matches()
        } else false
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.txt_get_otp -> {

                // A blank or whitespace-only field is the only case with a message here; the
                // nested checks below fail silently.
                if (findViewById<TextInputEditText>(ViewIds.et_get_otp_phone).text.toString().trim().isNotEmpty()) {
                    val phoneNumberValue = findViewById<TextInputEditText>(ViewIds.et_get_otp_phone).text.toString()
                    if (countryCode.isNotEmpty() && phoneNumberValue.isNotEmpty()) {
                        if (isValidMobile(phoneNumberValue)) {
                            // Must run before parseFailed is read, because it is the call that
                            // sets the flag.
                            val isValid = validatePhoneNumber(countryCode, phoneNumberValue)
                            // A failed country code lookup skips the request without a message
                            if (parseFailed) {
                                parseFailed = false
                            } else {
                                // A number rejected by libphonenumber shows the validphonenumber
                                // toast inside validatePhoneNumber and then this inmobile toast
                                // too.
                                if (isValid) {
                                    DialogHolder.showProgressDialog(this, true)
                                    // The plus sign is dropped and the digits joined: countryCode
                                    // "+12" and field "3456789" give "123456789", while
                                    // countryCode itself is also sent unchanged.
                                    presenter.register(name, emailId, countryCode.replace("+", "") + phoneNumberValue, sessionManager.deviceId.toString(), AppConfig.accessor.getAppVersion(), sessionManager.getFcmToken().toString(), countryCode)
                                } else {
                                    Toast.makeText(this, getString(R.string.inmobile), Toast.LENGTH_LONG).show()
                                }
                            }
                        }

                    }
                } else {
                    Toast.makeText(this, getString(R.string.er_mobile), Toast.LENGTH_SHORT).show()
                }

            }
            R.id.img_back_arrow -> {
                this.onBackPressed()
            }
            // Undoes the panel swap done by onError and repeats the registration with the current
            // field text, skipping every validation step.
            R.id.retry -> {
                findViewById<ConstraintLayout>(ViewIds.layout_main_otp).visibility = View.VISIBLE
                findViewById<View>(ViewIds.no_internet_otp).visibility = View.GONE
                DialogHolder.showProgressDialog(this, true)
                presenter.register(name, emailId, countryCode.replace("+", "") + findViewById<TextInputEditText>(ViewIds.et_get_otp_phone).text.toString(), sessionManager.deviceId.toString(), AppConfig.accessor.getAppVersion(), sessionManager.getFcmToken().toString(), countryCode)
            }

        }
    }

    // Checks the number against the region of the given calling code
    fun validatePhoneNumber(callingCode: String, phoneNumber: String): Boolean {
        var countryISO: String? = null
        var phoneNumberUtil: PhoneNumberUtil? = null
        try {
            phoneNumberUtil = PhoneNumberUtil.createInstance(this)
            // Maps the numeric calling code to a region; any exception here, such as a non-numeric
            // code, sets parseFailed and leaves the region null.
            countryISO = phoneNumberUtil.getRegionCodeForCountryCode(callingCode.toInt())
        } catch (e: Exception) {
            parseFailed = true
            e.printStackTrace()
        }
        try {
            // The number is parsed against that region; a NumberParseException ends in the catch
            // and the final false, and the formatted string below is not kept.
            val phone = phoneNumberUtil!!.parse(phoneNumber, countryISO)
            if (phoneNumberUtil.isValidNumber(phone)) {
                phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                return true
            } else {
                Toast.makeText(this, resources.getString(R.string.validphonenumber), Toast.LENGTH_LONG).show()
                return false
            }
        } catch (e: NumberParseException) {
            System.err.println(e)
        }


        return false

    }

    /**
     * The progress dialog shown before register is dismissed first, whatever the outcome.
     */
    override fun onRegisterSuccess(status: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        // The status is compared as text, so only a value whose string form is exactly "200"
        // counts as success.
        if (status.status.toString() == "200") {
            guestUserId = status.status_Response.user_id
            val intent = Intent(this, OTPVerificationActivity::class.java)
            intent.putExtra("otp", status.status_Response.otp_code)
            // Joins code and field text with a dash, for example "+12" and "3456789" become
            // "+12-3456789".
            intent.putExtra("countryphonenumber", countryCode + "-" + findViewById<TextInputEditText>(ViewIds.et_get_otp_phone).text.toString())
            intent.putExtra("phonenumber", findViewById<TextInputEditText>(ViewIds.et_get_otp_phone).text.toString())
            intent.putExtra("guestUserId", guestUserId)
            // Checkout values leave under the same keys they arrived with, so the next screen
            // reads the same names.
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
        } else {
            // Only this exact server message also opens LoginActivity after the toast; any other
            // wording just shows the toast and stays here.
            if (status.status_Response.message == "Email is already registered, please sign in to continue with the same email id.") {
                showToastMessage(status.status_Response.message)
                val i = Intent(this, LoginActivity::class.java)
                startActivity(i)
            } else {
                showToastMessage(status.status_Response.message)
            }
        }
    }

    /**
     * Dismisses the dialog, then picks one of four outcomes: no internet, a parsed API error, a
     * socket failure, or the throwable's message.
     */
    override fun onError(throwable: Throwable, error: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        // Hides the form and shows the no-internet panel, whose retry view restores it.
        if (noInternet) {
            findViewById<ConstraintLayout>(ViewIds.layout_main_otp).visibility = View.GONE
            findViewById<View>(ViewIds.no_internet_otp).visibility = View.VISIBLE
            findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.no_internet)
        } else {
            // A parsed ApiError takes priority over the throwable type.
            if (error != null) {
                showToastMessage(error.toString())
            } else if (throwable is SocketException) {
                findViewById<ConstraintLayout>(ViewIds.layout_main_otp).visibility = View.GONE
                findViewById<View>(ViewIds.no_internet_otp).visibility = View.VISIBLE
                findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.e_internet)
            } else {
                // Falls back to the throwable's string form when it has no message.
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }
    }
}
