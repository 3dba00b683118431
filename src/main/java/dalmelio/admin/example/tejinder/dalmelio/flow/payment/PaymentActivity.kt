/*
 * Runs the payment step of checkout: it reads the order summary, the enabled payment options and
 * the address from the launching intent, then shows them with the progress bar marking the earlier
 * steps as done. Tapping one of the rows c1 to c4 stores a method name in paymentMethod.
 * Confirming either asks PaymentPresenter to send an OTP or submits the order directly.
 * paymentMethod and the normalised order fields are shared state. After OTP verification returns
 * with request code 2, the same method is submitted. Presenter callbacks dismiss the progress
 * dialog and move on to a payment web view, the confirmation screen or the failure screen. The
 * address can be replaced by the picker's result (request code 1) or by values in PrefsStore when
 * the shared shipAddressChanged flag is set.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import app.base.BaseMvpActivity
import i.a.a.a.a.e.payment.PaymentPresenter
import i.a.a.a.a.e.payment.PaymentMvpPresenter
import i.a.a.a.a.e.payment.PaymentView
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_payment.*
import dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address.AddNewShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.OTPVerificationActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address.MyShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Implements PaymentView so the presenter can report back through the on… callbacks below, and
 * handles every click itself through View.OnClickListener.
 */
class PaymentActivity : BaseMvpActivity<PaymentView, PaymentMvpPresenter>(), PaymentView, View.OnClickListener {
    /**
     * orderId, trackingId and deliveryDate are assigned only in onOrderPlaced on a "200" response,
     * and are then forwarded to ConfirmationActivity.
     */
    lateinit var orderId: String
    lateinit var trackingId: String
    lateinit var deliveryDate: String
    /**
     * Availability flags from the intent: the value "0" hides the matching payment row, and any
     * other value leaves it visible.
     */
    lateinit var isCOD: String
    lateinit var isMigs: String
    lateinit var isNaps: String
    lateinit var isPaypal: String
    lateinit var sessionManager: PrefsStore
    /**
     * guestUserId and userType go into every presenter call, and userType "2" makes every payment
     * method go through OTP first.
     */
    lateinit var guestUserId: String
    lateinit var userType: String
    /**
     * Nullable because the intent may omit it, and replaced with "" on confirmation before the
     * submit methods apply !!.
     */
    var purchaseType: String? = null
    lateinit var noOfItems: String
    lateinit var deliveryCharge: String
    lateinit var subTotalAmount: String
    lateinit var couponAmount: String
    lateinit var totalAmount: String
    lateinit var deliveryId: String
    /**
     * scheduleDate and scheduleTime are both set to "" on confirmation when scheduleDate is null.
     */
    var scheduleDate: String? = null
    var scheduleTime: String? = null
    lateinit var addressId: String
    /**
     * Set to "" on confirmation when couponAmount is empty; otherwise the values come from the
     * intent.
     */
    var couponId: String? = null
    var couponCode: String? = null
    lateinit var customerName: String
    lateinit var address: String
    /**
     * name and areaName are assigned only when an address comes back, and are read only right
     * after that assignment.
     */
    lateinit var name: String
    lateinit var areaName: String
    lateinit var phoneNumber: String
    /**
     * An empty string means no method has been chosen. A click sets it to one of "credit",
     * "paypal", "naps" or "cashondelivery".
     */
    var paymentMethod = ""

    /************************************************************************
     * other methods
     */

    private fun loadIntentData() {
        // Each extra assigned to a non-null lateinit property must be present, because Kotlin
        // checks platform-typed values when they are assigned to non-null types. The key spellings
        // must match what the launching screen puts in.
        guestUserId = intent.getStringExtra("guestUserId")
        userType = intent.getStringExtra("userType")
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
        addressId = intent.getStringExtra("addressId")
        customerName = intent.getStringExtra("customerName")
        address = intent.getStringExtra("address")
        phoneNumber = intent.getStringExtra("phoneNumber")
        purchaseType = intent.getStringExtra("purchaseType")
        isCOD = intent.getStringExtra("iscod")
        isMigs = intent.getStringExtra("isMigs")
        isNaps = intent.getStringExtra("isNaps")
        isPaypal = intent.getStringExtra("isPapal")
        var isCODAvailable: String = intent.getStringExtra("codavailable")

        // c4 is the row whose click selects cash on delivery, so "0" in iscod removes it along
        // with its border. c1 is credit, c2 PayPal and c3 naps.
        if (isCOD == "0") {
            c4.visibility = View.GONE
            view_border_04.visibility = View.GONE
        }
        if (isMigs == "0") {
            c1.visibility = View.GONE
        }
        if (isNaps == "0") {
            c3.visibility = View.GONE
            view_border.visibility = View.GONE
        }
        if (isPaypal == "0") {
            c2.visibility = View.GONE
        }

        // txt_total shows the subtotal, while txt_order_total further down shows the final total.
        txt_items.text = noOfItems
        txt_delivery.text = deliveryCharge
        txt_total.text = subTotalAmount

        txt_name.text = customerName
        txt_address.text = address

        // The coupon rows appear only when a coupon amount was passed. The same empty check on
        // confirmation blanks the coupon code and id.
        if (couponAmount.isEmpty()) {
            lable_coupon_applied.visibility = View.GONE
            txt_coupon_applied.visibility = View.GONE
        } else {
            lable_coupon_applied.visibility = View.VISIBLE
            txt_coupon_applied.visibility = View.VISIBLE
            txt_coupon_applied.text = couponAmount
        }
        txt_order_total.text = totalAmount
        // Created here, before any click handler or onResume reads it, because onCreate runs
        // before both.
        sessionManager = PrefsStore(this)
        txt_title.text = getString(R.string.checkout)

        // The step indicator marks the cart and shipping steps with a tick on the approved
        // background, and highlights the arriving step as the current one.
        txt_cart_round.setBackgroundResource(R.drawable.order_approve_background)
        txt_cart_round.text = getString(R.string.txt_tick)

        view_order_approve_dot1.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        txt_shipping.setBackgroundResource(R.drawable.order_approve_background)
        txt_shipping.text = getString(R.string.txt_tick)
        txt_shipping.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        view_order_approve_dot2.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        txt_arriving.setBackgroundResource(R.drawable.cart_oval_back)
        txt_payment.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))

        // Every clickable row shares this activity as its listener, and onClick tells them apart
        // by view id.
        img_back_arrow.setOnClickListener(this)
        c1.setOnClickListener(this)
        c2.setOnClickListener(this)
        c3.setOnClickListener(this)
        c4.setOnClickListener(this)
        txt_shipping_address.setOnClickListener(this)
        txt_confirmation.setOnClickListener(this)
    }

    /**
     * The four submit methods send the same argument list. The !! operators rely on the
     * confirmation handler having filled in the nullable fields first.
     */
    private fun submitCashOnDelivery() {
        presenter.placeOrder(
            guestUserId, userType, sessionManager.deviceId.toString(), AppConfig.accessor.appVersion, addressId, deliveryId, scheduleDate!!,
            scheduleTime!!, couponCode!!, couponId!!, purchaseType!!
        )
    }

    private fun submitCredit() {
        presenter.payWithCreditCard(
            guestUserId, userType, sessionManager.deviceId.toString(), AppConfig.accessor.appVersion, addressId, deliveryId, scheduleDate!!,
            scheduleTime!!, couponCode!!, couponId!!, purchaseType!!
        )
    }

    private fun submitPaypal() {
        presenter.payWithPaypal(
            guestUserId, userType, sessionManager.deviceId.toString(), AppConfig.accessor.appVersion, addressId, deliveryId, scheduleDate!!,
            scheduleTime!!, couponCode!!, couponId!!, purchaseType!!
        )
    }

    private fun submitNaps() {
        presenter.payWithNaps(
            guestUserId, userType, sessionManager.deviceId.toString(), AppConfig.accessor.appVersion, addressId, deliveryId, scheduleDate!!,
            scheduleTime!!, couponCode!!, couponId!!, purchaseType!!
        )
    }

    /************************************************************************
     * OPENED METHODS
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        loadIntentData()
    }

    override fun onResume() {

        // onResume runs after every return to this screen. When the shared flag is set, the
        // address comes from PrefsStore instead of an activity result.
        if (AppConfig.accessor.shipAddressChanged) {
            txt_name.visibility = View.VISIBLE
            txt_address.visibility = View.VISIBLE
            addressId = sessionManager.shipAddressId.toString()
            name = sessionManager.shipAddressName.toString()
            address = sessionManager.shipAddress.toString()
            phoneNumber = sessionManager.shipPhone.toString()
            areaName = sessionManager.shipArea.toString()
            txt_name.text = name
            if (areaName.isNotEmpty()) {
                // For example, area "A", address "B" and phone "C" become the area label followed
                // by "A", a newline, "B", a space, the mobile label and "C". Without an area, only
                // the part after the newline is shown.
                txt_address.text = getString(R.string.area) + areaName + "\n" + address + " ${getString(R.string.txt_mobile_no)}" + phoneNumber
            } else {
                txt_address.text = address + " ${getString(R.string.txt_mobile_no)}" + phoneNumber
            }
            // Read once, as in CheckOutActivity, so an address picked later on the list is kept
            AppConfig.accessor.shipAddressChanged = false
        }
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the address picker started from txt_shipping_address. Its result
        // replaces addressId, which is then sent with the order.
        if (requestCode == 1 && data != null) {
            txt_name.visibility = View.VISIBLE
            txt_address.visibility = View.VISIBLE
            addressId = data.getStringExtra("ship_addr_id")
            name = data.getStringExtra("name")
            address = data.getStringExtra("address")
            phoneNumber = data.getStringExtra("phoneNumber")
            areaName = data.getStringExtra("areaName")
            txt_name.text = name
            if (areaName.isNotEmpty()) {
                txt_address.text = getString(R.string.area) + areaName + "\n" + address + " ${getString(R.string.txt_mobile_no)}" + phoneNumber
            } else {
                txt_address.text = address + " ${getString(R.string.txt_mobile_no)}" + phoneNumber
            }
        } else if (requestCode == 2 && data != null) {
            // back from OTP verification: go on with the chosen payment method
            DialogHolder.showProgress(this, true)
            // The progress dialog was dismissed in onOtpSent, so it is shown again here.
            // paymentMethod still holds the choice made before the OTP screen, which picks the
            // submit call.
            var status: String = data.getStringExtra("status")
            if (paymentMethod == "cashondelivery") {
                submitCashOnDelivery()
            } else if (paymentMethod == "credit") {
                submitCredit()
            } else if (paymentMethod == "paypal") {
                submitPaypal()
            } else if (paymentMethod == "naps") {
                submitNaps()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back_arrow -> onBackPressed()

            // The four rows act as a radio group by hand: each row checks its own button and
            // clears the other three, so exactly one button matches paymentMethod.
            R.id.c1 -> {
                readio_button_crdit.isChecked = true
                readio_button_paypal.isChecked = false
                readio_button_naps.isChecked = false
                readio_button_cashondelivery.isChecked = false
                paymentMethod = "credit"
            }

            R.id.c2 -> {
                readio_button_crdit.isChecked = false
                readio_button_paypal.isChecked = true
                readio_button_naps.isChecked = false
                readio_button_cashondelivery.isChecked = false
                paymentMethod = "paypal"
            }

            R.id.c3 -> {
                readio_button_crdit.isChecked = false
                readio_button_paypal.isChecked = false
                readio_button_naps.isChecked = true
                readio_button_cashondelivery.isChecked = false
                paymentMethod = "naps"
            }

            R.id.c4 -> {
                readio_button_crdit.isChecked = false
                readio_button_paypal.isChecked = false
                readio_button_naps.isChecked = false
                readio_button_cashondelivery.isChecked = true
                paymentMethod = "cashondelivery"
            }

            // A user with a non-empty stored userId picks from the saved list. Otherwise the
            // add-address form opens with ship_addr_id "0" and isdefault "0". Both open with
            // request code 1 so the result lands in the same branch.
            R.id.txt_shipping_address -> {
                if (sessionManager.userId.toString().isNotEmpty()) {
                    val intent = Intent(this, MyShippingAddressActivity::class.java)
                    intent.putExtra("from", "payment")
                    startActivityForResult(intent, 1)
                } else {
                    val intent = Intent(this, AddNewShippingAddressActivity::class.java)
                    intent.putExtra("user_type", userType)
                    intent.putExtra("guestUserId", guestUserId)
                    intent.putExtra("ship_addr_id", "0")
                    intent.putExtra("title", getString(R.string.txt_add_new_address))
                    intent.putExtra("isdefault", "0")
                    intent.putExtra("from", "payment")
                    startActivityForResult(intent, 1)
                }
            }

            R.id.txt_confirmation -> {
                // These null and empty checks must run before any submit call, because the submit
                // methods apply !! to these fields.
                if (scheduleDate == null) {
                    scheduleDate = ""
                    scheduleTime = ""
                }
                if (couponAmount?.isEmpty()!!) {
                    couponCode = ""
                    couponId = ""
                }
                if (purchaseType == null) {
                    purchaseType = ""
                }
                // A phone number stored in PrefsStore takes precedence over the one from the
                // intent or the chosen address, and it is the number the OTP is sent to.
                if (sessionManager.phoneNumber.toString().isNotEmpty()) {
                    phoneNumber = sessionManager.phoneNumber.toString()
                }
                // For example, with userType "1" and PayPal, submitPaypal runs at once. With
                // userType "2", sendOtp runs first, and PayPal is submitted only when OTP
                // verification returns with request code 2.
                if (paymentMethod.isNotEmpty()) {
                    DialogHolder.showProgress(this, true)
                    // cash on delivery and user type "2" confirm the phone number by OTP first
                    if (paymentMethod == "cashondelivery") {
                        presenter.sendOtp(guestUserId, userType, phoneNumber)
                    } else if (paymentMethod == "credit") {
                        if (userType == "2") {
                            presenter.sendOtp(guestUserId, userType, phoneNumber)
                        } else {
                            submitCredit()
                        }
                    } else if (paymentMethod == "paypal") {
                        if (userType == "2") {
                            presenter.sendOtp(guestUserId, userType, phoneNumber)
                        } else {
                            submitPaypal()
                        }
                    } else if (paymentMethod == "naps") {
                        if (userType == "2") {
                            presenter.sendOtp(guestUserId, userType, phoneNumber)
                        } else {
                            submitNaps()
                        }
                    }
                } else {
                    // Nothing is sent and no progress dialog is shown until a row has been tapped.
                    showToastMessage(getString(R.string.e_payment))
                }
            }
        }
    }

    /************************************************************************
     * abstract methods
     */


    /***************************************************************************
     * private data
     */

    override val presenter: PaymentMvpPresenter = PaymentPresenter()

    /***************************************************************************
     * override methods
     */

    override fun onOtpSent(response: StatusModel) {
        // The response status is compared as text, so only the exact string "200" counts as
        // success.
        DialogHolder.progressDialog.dismiss()

        if (response.status.toString() == "200") {
            var number = phoneNumber
            // Only the prefix "+974-" is stripped. For example, "+974-12345678" becomes
            // "12345678", while a number without the prefix passes through unchanged.
            if(phoneNumber.contains("+974-")) {
                number = phoneNumber.replace("+974-", "")
            }
            val intent = Intent(this, OTPVerificationActivity::class.java)
            intent.putExtra("from", "payment")
            intent.putExtra("otp", response.status_Response.code)
            intent.putExtra("phonenumber", number)
            // The OTP code from the response goes to the verification screen, and its result comes
            // back through onActivityResult with request code 2.
            startActivityForResult(intent, 2)

        } else {
            showToastMessage(response.status_Response.message)
        }
    }

    /**
     * naps and credit responses give the web view payment_url, while PayPal gives url. The web
     * view is started without a request code, so this activity never receives the payment outcome.
     */
    override fun onNapsPlaced(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()

        if (response.status.toString() == "200") {
            val intent = Intent(this, PaymentWebview::class.java)
            intent.putExtra("url", response.status_Response.payment_url)
            startActivity(intent)
        } else {
            showToastMessage(response.status_Response.message)
        }
    }

    override fun onPaypalPlaced(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        if (response.status.toString() == "200") {
            val intent = Intent(this, PaymentWebview::class.java)
            intent.putExtra("url", response.status_Response.url)
            startActivity(intent)
        } else {
            showToastMessage(response.status_Response.message)
        }
    }

    override fun onCreditCardPlaced(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        if (response.status.toString() == "200") {
            val intent = Intent(this, PaymentWebview::class.java)
            intent.putExtra("url", response.status_Response.payment_url)
            startActivity(intent)
        } else {
            showToastMessage(response.status_Response.message)
        }
    }

    /**
     * Only cash on delivery and the OTP path for cash on delivery end here. Success passes the
     * three ids to ConfirmationActivity, and any other status opens PaymentFailureActivity and
     * shows the server message.
     */
    override fun onOrderPlaced(status: StatusModel) {
        DialogHolder.progressDialog.dismiss()

        if (status.status.toString() == "200") {
            orderId = status.status_Response.orderID
            trackingId = status.status_Response.trackingID
            deliveryDate = status.status_Response.deliveryDate
            val intent = Intent(this, ConfirmationActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("trackingId", trackingId)
            intent.putExtra("deliveryDate", deliveryDate)
            startActivity(intent)
        } else {
            val intent = Intent(this, PaymentFailureActivity::class.java)
            startActivity(intent)
            showToastMessage(status.status_Response.message)
        }
    }

    /**
     * Messages are chosen in order: the network flag first, then the ApiError text, then the
     * SocketException message. Any other throwable without an ApiError only dismisses the dialog.
     */
    override fun onError(throwable: Throwable, error: ApiError?, isNetworkError: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (isNetworkError) showToastResource(R.string.e_inernet) else if (error != null) {
            showToastMessage(error.toString())
        } else if (throwable is SocketException) {
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }
}
