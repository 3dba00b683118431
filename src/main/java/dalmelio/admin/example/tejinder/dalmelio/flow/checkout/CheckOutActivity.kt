/*
 * Runs the checkout screen: it reads the cart figures from the launching intent, asks the
 * presenter for checkout data, and shows the first stored shipping address and the delivery-mode
 * and time-slot choices. Screens started for a result come back through onActivityResult to change
 * the address, apply a coupon or redo the load after login, and onResume reads address prefs when
 * the shared flag is set. Delivery selection and the coupon flow both rewrite totalAmount and the
 * order-total text, so the coupon is always figured against the latest total. Submit checks
 * address, mode and schedule, then passes everything to the payment screen.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.checkout

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.production.qtsouq.R

import app.base.BaseMvpActivity
import app.checkout.mvp.OrderPlacePresenter
import app.checkout.mvp.OrderPlacePresenterImpl
import app.checkout.mvp.OrderPlaceView
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore

import kotlinx.android.synthetic.main.activity_shipping_details.*
import kotlinx.android.synthetic.main.login_alert_dailog.view.*

import java.math.BigDecimal
import java.net.SocketException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address.AddNewShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address.MyShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.payment.PaymentActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.profile_details.ProfileDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.model.ConvenienceFeesList
import dalmelio.admin.example.tejinder.dalmelio.model.OrderStatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.ScheduledTimeslotList

/**
 * Acts as its own OrderPlaceView, click listener and spinner listener. The presenter answers
 * loadCheckout through onCheckoutLoaded or onError, and each of the four places that call
 * loadCheckout first shows the shared progress dialog.
 */
class CheckOutActivity : BaseMvpActivity<OrderPlaceView, OrderPlacePresenter>(), OrderPlaceView,
    View.OnClickListener, AdapterView.OnItemSelectedListener {

     /**
      * Created with the activity and used for every checkout load (from initData, the retry button
      * and the login result).
      */
     override val presenter: OrderPlacePresenter = OrderPlacePresenterImpl()
     private lateinit var userType: String
    /**
     * Lateinit String fields set from the intent in initData must be there before any click or
     * result handler reads them.
     */
    private lateinit var noOfItems: String
    private var deliveryCharge: String?=null
    private lateinit var subTotalAmount: String
    private lateinit var couponAmount: String
    /**
     * Holds "<currency> <number>" text. After a delivery mode is picked it is the displayed order
     * total with the fee included.
     */
    private lateinit var totalAmount: String
     private lateinit var sessionManager: PrefsStore
    private lateinit var customerName: String
    private var phoneNumber: String?=null
    private lateinit var customerAddress: String
    /**
     * Stays null until an address arrives from the load, an address screen result or onResume.
     * Submit refuses to go on while it is null.
     */
    private var addressId: String? = null
    private var scheduleDate: String?=null
    private var scheduleTime: String?=null
    private var couponId: String? = null
    private var couponCode: String? = null
    private var purchaseType: String?=null
    /**
     * Null means no delivery mode is chosen. Submit and apply-coupon both check it, and only "3"
     * makes submit require a date and a time slot.
     */
    private var deliveryId: String?=null
    /**
     * Rows of spinner_type. Index 0 is always the hint, so row p describes convenienceFees[p - 1].
     */
    private var deliveryTypes = ArrayList<String>()
    /**
     * Rows of spinner_time1. Index 0 is the selecttime hint and the remaining rows are the slot
     * strings in server order.
     */
    private var timeSlots = ArrayList<String>()
    private var convenienceFees: List<ConvenienceFeesList>? = ArrayList()
    private var scheduledTimeslots: List<ScheduledTimeslotList>? = ArrayList()
    private var sizeId: String?=null
    private val priceFormat = DecimalFormat("#.##")
    /**
     * Passed on only to CouponActivity, together with sizeId.
     */
    private var quantity: String?=null
    private var guestUserId: String? = null
    /**
     * A new dialog is built on every date tap, so the date limits are worked out again each time.
     */
    private lateinit var datePickerDialog: DatePickerDialog
    private var areaName: String?=null
    /**
     * isCod, isMigs, isPaypal and isNaps are assigned only in onCheckoutLoaded when the status is
     * "200", and openPaymentActivity reads them.
     */
    private lateinit var isCod: String
    private lateinit var isMigs: String
    private lateinit var isPaypal: String
    private lateinit var isNaps: String
    private lateinit var loginAlertDialog: AlertDialog
    private lateinit var codAvailable: String

    /**
     * All setup is in initData, and it runs after setContentView because it touches the synthetic
     * view properties straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_details)
        initData()
    }

    /**
     * Order matters: the prefs are cleared first, then the intent is read, visibility and text are
     * set, listeners are attached, and the network load is started last.
     */
    fun initData() {
        sessionManager = PrefsStore(this)
        // Ship-address prefs, and the flag that has onResume read them, are emptied on entry so
        // that a later onResume read cannot show an address stored before this checkout.
        sessionManager.setShipAddress("")
        sessionManager.setShipArea("")
        sessionManager.setShipAddressId("")
        sessionManager.setShipAddressName("")
        sessionManager.setShipPhone("")
        AppConfig.accessor.shipAddressChanged = false
        // guestUserId may be missing; further down it falls back to the stored user id.
        guestUserId = intent.getStringExtra("guestUserId")
        // userType, noOfItems, subTotalAmount, couponAmount, totalAmount and codavailable use !!,
        // so a launch without any of them throws here.
        userType = intent.getStringExtra("userType")!!
        noOfItems = intent.getStringExtra("noOfItems")!!
        deliveryCharge = intent.getStringExtra("deliverycharge")
        subTotalAmount = intent.getStringExtra("subTotalAmount")!!
        couponAmount = intent.getStringExtra("couponAmount")!!
        totalAmount = intent.getStringExtra("totalAmount")!!
        deliveryId = intent.getStringExtra("deliveryId")
        scheduleDate = intent.getStringExtra("scheduleDate")
        scheduleTime = intent.getStringExtra("scheduleTime")
        couponId = intent.getStringExtra("couponId")
        couponCode = intent.getStringExtra("couponCode")
        purchaseType = intent.getStringExtra("purchaseType")
        sizeId = intent.getStringExtra("sizeId")
        codAvailable = intent.getStringExtra("codavailable")!!
        quantity = intent.getStringExtra("quantity")


        // A non-null purchaseType shows the coupon row and the delivery-type chooser. Without it
        // the fixed delivery charge from the intent is shown in their place.
        if (purchaseType != null) {
            txt_choose_coupon_code.visibility = View.VISIBLE
            txt_offer.visibility = View.VISIBLE
            apply_coupon_product.visibility = View.VISIBLE
            txt_choose_delivery.visibility = View.VISIBLE
            relative_type.visibility = View.VISIBLE
            del_types.visibility = View.VISIBLE
            txt_cart_delivery_note.visibility = View.VISIBLE
            view_border01.visibility = View.VISIBLE
            lable_delivery.visibility = View.GONE
            txt_delivery.visibility = View.GONE
        } else {
            txt_choose_coupon_code.visibility = View.GONE
            txt_offer.visibility = View.GONE
            apply_coupon_product.visibility = View.GONE
            txt_choose_delivery.visibility = View.GONE
            relative_type.visibility = View.GONE
            del_types.visibility = View.GONE
            txt_cart_delivery_note.visibility = View.GONE
            view_border01.visibility = View.GONE
            lable_delivery.visibility = View.VISIBLE
            txt_delivery.visibility = View.VISIBLE
        }
        // The change-address link is hidden when userType is "2" and shown for any other value. A
        // successful login sets userType to "1" and shows it again.
        if (userType == "2") {
            txt_change_address.visibility = View.INVISIBLE
        } else {
            txt_change_address.visibility = View.VISIBLE
        }

        txt_title.text = this.getString(R.string.checkout)
        txt_items.text = noOfItems
        txt_delivery.text = deliveryCharge
        // Amounts arrive as "<currency> <number>"; the currency is dropped before parsing. "#.##"
        // keeps at most two decimals: 12.50 shows as "12.5" and 10 as "10".
        txt_total.text = "" + sessionManager.getCurrency() + " " + priceFormat.format(
            BigDecimal(
                subTotalAmount.replace(
                    sessionManager.getCurrency().toString(),
                    ""
                ).trim()
            )
        )

        //coupon
        if (couponAmount.isEmpty()) {
            lable_coupon_applied.visibility = View.GONE
            txt_coupon_applied.visibility = View.GONE
        } else {
            // The coupon amount from the intent is shown as passed, with no currency formatting
            // added.
            txt_coupon_applied.text = couponAmount
        }
        // totalAmount has the same form; what remains must parse as a BigDecimal.
        val orderTotal = totalAmount.replace(sessionManager.getCurrency().toString(), "").trim()
        txt_order_total.text =
            "" + sessionManager.getCurrency() + " " + priceFormat.format(BigDecimal(orderTotal))

        // These calls mark the cart step done and the shipping step current in the progress strip
        // at the top.
        txt_cart_round.setBackgroundResource(R.drawable.order_approve_background)
        txt_cart_round.text = getString(R.string.txt_tick)
        view_order_approve_dot1.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.green
            )
        )
        txt_shipping.setBackgroundResource(R.drawable.cart_oval_back)
        txt_checkout_shipping.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorBlack
            )
        )
        // Registers the click targets handled in onClick. img_coupon_remove_product is not
        // registered here, so removal normally starts from apply_coupon_product once its text is a
        // coupon code.
        img_back_arrow.setOnClickListener(this)
        txt_add_new_address.setOnClickListener(this)
        txt_change_address.setOnClickListener(this)
        txt_submit.setOnClickListener(this)
        apply_coupon_product.setOnClickListener(this)
        relative_date1.setOnClickListener(this)
        retry.setOnClickListener(this)
        // The same listener serves both spinners, and onItemSelected tells them apart by parent
        // id.
        spinner_type.onItemSelectedListener = this
        spinner_time1.onItemSelectedListener = this
        if (guestUserId == null) {
            // Falls back to the stored user id so that loadCheckout always gets a user or guest
            // id.
            guestUserId = sessionManager.getUserId()
        }
        // loadCheckout takes non-null strings, so a missing purchaseType is sent as "".
        if (purchaseType == null) {
            purchaseType = ""
        }
        DialogHolder.showProgressDialog(this, true)
        // deliveryId must have come in the intent, or !! throws before the request is sent. The
        // result arrives in onCheckoutLoaded or onError.
        presenter.loadCheckout(
            sessionManager.getUserToken().toString(), guestUserId!!, userType, purchaseType!!,
            deliveryId!!
        )
    }

    /**
     * Builds a fresh dialog on each call and keeps it in loginAlertDialog. The final
     * setCancelable(true) calls replace the earlier false, so back dismisses it, but a tap outside
     * still does not.
     */
    fun showLoginAlert(msg: String?) {
        val factory = LayoutInflater.from(this)
        val loginDialogView: View = factory.inflate(R.layout.login_alert_dailog, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(loginDialogView)
        loginAlertDialog = alertDialogBuilder.create()
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog layout's alert_text shows the message it is given, which is alert_coupon when
        // called from the apply-coupon click.
        loginDialogView.alert_text.setText(msg)
        loginDialogView.button_signin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            // Request code 100 is handled in onActivityResult by reloading as a logged-in user
            // once the login succeeds.
            startActivityForResult(intent, 100)
            loginAlertDialog.dismiss()
        }
        loginDialogView.iv_closedialog.setOnClickListener {
            loginAlertDialog.dismiss()
        }
        alertDialogBuilder.setCancelable(true)
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()
    }



    /**
     * Sends the screen's state to PaymentActivity. The delivery charge and total are taken from
     * the shown TextViews, so they include any fee or coupon changes made here, and the name and
     * address are the composed display strings.
     */
    fun openPaymentActivity() {
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("guestUserId", guestUserId)
        intent.putExtra("userType", userType)
        intent.putExtra("noOfItems", noOfItems)
        intent.putExtra("deliverycharge", txt_delivery.text.toString())
        intent.putExtra("subTotalAmount", subTotalAmount)
        intent.putExtra("couponAmount", couponAmount)
        intent.putExtra("totalAmount", txt_order_total.text.toString())
        intent.putExtra("deliveryId", deliveryId)
        intent.putExtra("scheduleDate", scheduleDate)
        intent.putExtra("scheduleTime", scheduleTime)
        intent.putExtra("addressId", addressId)
        intent.putExtra("couponId", couponId)
        intent.putExtra("couponCode", couponCode)
        intent.putExtra("customerName", txt_name.text.toString())
        intent.putExtra("address", txt_address.text.toString())
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("purchaseType", purchaseType)
        intent.putExtra("iscod", isCod)
        intent.putExtra("isMigs", isMigs)
        // The key is spelled "isPapal", and the reader on the payment side has to use that same
        // key.
        intent.putExtra("isPapal", isPaypal)
        intent.putExtra("isNaps", isNaps)
        intent.putExtra("codavailable", codAvailable)
        startActivity(intent)

    }

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch.
        when (view?.id) {
            R.id.retry -> {
                DialogHolder.showProgressDialog(this, true)
                // Repeats the initData load with the current ids. purchaseType has been made
                // non-null by then, and deliveryId is still !!, so a null deliveryId throws here.
                presenter.loadCheckout(
                    sessionManager.getUserToken().toString(), guestUserId!!, userType, purchaseType!!, deliveryId!!
                )
            }
            R.id.img_back_arrow -> {
                onBackPressed()
            }
            // Request code 1 is shared with change-address, so both screens' results go through
            // the same block in onActivityResult.
            R.id.txt_add_new_address -> {
                val i = Intent(this, AddNewShippingAddressActivity::class.java)
                i.putExtra("user_type", userType)
                i.putExtra("guestUserId", guestUserId)
                i.putExtra("from", "checkout")
                // "0" is passed as the address id, together with the isdefault and CheckDefault
                // extras, when opening the add-address screen.
                i.putExtra("ship_addr_id", "0")
                i.putExtra("title", getString(R.string.txt_add_new_address))
                i.putExtra("isdefault", "0")
                i.putExtra("CheckDefault", "CheckDefault")
                startActivityForResult(i, 1)
            }
            R.id.txt_change_address -> {
                val i = Intent(this, MyShippingAddressActivity::class.java)
                i.putExtra("from", "checkout")
                startActivityForResult(i, 1)
            }
            // Checks are done in order: address first, then delivery mode, then for mode "3" the
            // date, then the slot. The first failure shows its toast and stops.
            R.id.txt_submit -> {
                if (addressId != null) {
                    if (deliveryId != null) {
                        if (deliveryId == "3") {
                            if (scheduleDate.isNullOrEmpty()) {
                                showToastMessage(getString(R.string.e_sch1))
                            } else if (scheduleTime.isNullOrEmpty()) {
                                showToastMessage(getString(R.string.e_sch2))
                            } else if (scheduleTime != this.resources.getString(R.string.selecttime)) {
                                openPaymentActivity()
                            } else {
                                showToastMessage(getString(R.string.e_sch2))
                            }
                        } else {
                            openPaymentActivity()
                        }

                    } else {
                        showToastMessage(getString(R.string.e_delivery_type))
                    }
                } else {
                    showToastMessage(getString(R.string.eAddress))
                }

            }
            R.id.img_coupon_remove_product -> showCouponRemoveDialog()

            // The button text tells the two states apart. The applycoupon string means no coupon
            // is on, and anything else (the coupon code set after applying) opens the removal
            // dialog.
            R.id.apply_coupon_product ->
                if (txt_apply_product_coupon.text.toString() == getString(R.string.applycoupon)) {
                    // The coupon needs a logged-in user, so an empty user id opens the login alert
                    // instead.
                    if (sessionManager.getUserId().toString().isEmpty()) {
                        showLoginAlert(getString(R.string.alert_coupon))
                    } else {
                        if (deliveryId != null) {
                            var i = Intent(this, CouponActivity::class.java)
                            i.putExtra("product_id", sessionManager.getProductId())
                            i.putExtra("delivery_id", deliveryId)
                            i.putExtra("size_id", sizeId)
                            i.putExtra("quantity", quantity)
                            // Request code 200 sends the chosen coupon back to onActivityResult.
                            startActivityForResult(i, 200)
                        } else {
                            showToastMessage(getString(R.string.e_delivery_type))
                        }

                    }

                } else {
                    showCouponRemoveDialog()
                }
            R.id.relative_date1 -> {
                val calendar: Calendar = Calendar.getInstance()
                val year: Int = calendar.get(Calendar.YEAR)
                val month: Int = calendar.get(Calendar.MONTH)
                val day: Int = calendar.get(Calendar.DAY_OF_MONTH)


                // The dialog opens on today, and its listener turns the picked date into the
                // stored dd-MM-yyyy form before showing it.
                datePickerDialog = DatePickerDialog(
                    this,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        updateScheduleDate(
                            dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                        )
                        txt_select_date1.text = getScheduleDate()
                    },
                    year,
                    month,
                    day
                )
                // The earliest pickable date is tomorrow.
                calendar.add(Calendar.DATE, 1)
                datePickerDialog.datePicker.minDate = calendar.timeInMillis

                // This is added on top of tomorrow, so the latest pickable date is today plus 45
                // days.
                calendar.add(Calendar.DAY_OF_YEAR, 44);  // numberOfDays to add
                datePickerDialog.datePicker.maxDate = calendar.timeInMillis
                datePickerDialog.show()
            }
        }
    }



    /**
     * Converts d/M/yyyy into dd-MM-yyyy, so "5/3/<year>" becomes "05-03-<year>". A null argument
     * leaves scheduleDate as it was.
     */
    private fun updateScheduleDate(date: String?) {
        if (date != null) {
            val inputFormat = SimpleDateFormat("d/M/yyyy")
            var parsedDate: Date? = null
            try {
                parsedDate = inputFormat.parse(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val outputFormat = SimpleDateFormat("dd-MM-yyyy")
            scheduleDate = outputFormat.format(parsedDate)
        }

    }

    /**
     * Returns the converted dd-MM-yyyy value that the date listener shows in txt_select_date1.
     */
    fun getScheduleDate(): String? {
        return scheduleDate
    }

    fun getSessionManager(): PrefsStore {
        return sessionManager
    }

    fun getTotalAmount(): String {
        return totalAmount
    }

    /**
     * The three request codes are checked one after another: 1 for address screens, 200 for the
     * coupon and 100 for login. Codes 1 and 200 do not check resultCode, and any non-null data is
     * applied.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (data != null) {
                txt_name.visibility = View.VISIBLE
                txt_address.visibility = View.VISIBLE
                txt_change_address.visibility = View.VISIBLE

                // The returned name and address use !!, so a result without them throws. areaName
                // also uses !! a few lines below, so the areaName extra must be there too.
                addressId = data.getStringExtra("ship_addr_id")
                customerName = data.getStringExtra("name")!!
                customerAddress = data.getStringExtra("address")!!
                phoneNumber = data.getStringExtra("phoneNumber")
                areaName = data.getStringExtra("areaName")

                txt_name.text = customerName
                // With an area, the text is the area label plus the area on one line, then the
                // address and phone on the next. Without one, only the address and phone are
                // shown.
                if (areaName!!.isNotEmpty()) {
                    txt_address.text = this.getString(R.string.area)+areaName+"\n"+customerAddress+ " " + this.getString(R.string.txt_mobile_no) + phoneNumber
                } else {
                    txt_address.text =
                        customerAddress + " " + this.getString(R.string.txt_mobile_no) + phoneNumber
                }

            }
        }

        //after apply coupon
        if (requestCode == 200 && data != null) {
            // couponAmount arrives as a bare number, and it must parse as a Double when it is not
            // empty.
            couponAmount = data.getStringExtra("couponAmount")!!
            couponId = data.getStringExtra("couponId")
            couponCode = data.getStringExtra("couponCode")
            txt_apply_product_coupon.text = couponCode
            img_coupon_product.visibility = View.GONE
            img_coupon_remove_product.visibility = View.VISIBLE
            if (couponAmount.isEmpty()) {
                lable_coupon_applied.visibility = View.GONE
                txt_coupon_applied.visibility = View.GONE
            } else {
                lable_coupon_applied.visibility = View.VISIBLE
                txt_coupon_applied.visibility = View.VISIBLE
                txt_coupon_applied.text = sessionManager.getCurrency()+" "+"-"+couponAmount
                // The coupon is taken off totalAmount after the currency is removed, and the
                // result is rounded up. For example 95.5 - 10 = 85.5, which rounds up to 86.0, and
                // appending "0" shows "86.00".
                txt_order_total.text =
                    ""+sessionManager.getCurrency()+" "+Math.ceil(
                        totalAmount.replace(sessionManager.getCurrency().toString(), "").toDouble() - couponAmount.toDouble()
                    ).toString() + "0"
                // From here on couponAmount holds the display form "<currency> -10" rather than
                // the bare number, and this is the form openPaymentActivity sends.
                couponAmount = sessionManager.getCurrency()+" "+"-"+couponAmount
            }
        }

        //login
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // After a successful login the screen reloads as a logged-in user with the new user
            // id. deliveryId is still passed with !!, so a null deliveryId throws here.
            userType = "1"
            txt_change_address.visibility = View.VISIBLE
            guestUserId = sessionManager.getUserId()
            DialogHolder.showProgressDialog(this, true)
            presenter.loadCheckout(
                sessionManager.getUserToken().toString(), guestUserId!!, userType, purchaseType!!,
                deliveryId!!
            )

        }

    }

    /**
     * Yes clears the three coupon fields and the coupon UI and rebuilds the order total. No and
     * Cancel only close the dialog.
     */
    fun showCouponRemoveDialog() {
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.txt_Alert))
        builder.setMessage(this.getString(R.string.alert_msg_coupon))

        val dialogClickListener =
            DialogInterface.OnClickListener { dialogInterface, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        setCouponAmount("")
                        setCouponId("")
                        setCouponCode("")
                        // totalAmount still holds the total with no coupon taken off, so the shown
                        // total goes back to it rounded up. For example 95.5 shows as "96.00".
                        txt_order_total.text = sessionManager.getCurrency()+" "+Math.ceil(totalAmount.replace(sessionManager.getCurrency().toString(), "").toDouble()).toString()+"0"
                        txt_apply_product_coupon.text = this.getString(R.string.applycoupon)
                        img_coupon_remove_product.visibility = View.GONE
                        img_coupon_product.visibility = View.VISIBLE
                        lable_coupon_applied.visibility = View.GONE
                        txt_coupon_applied.visibility = View.GONE

                    }
                    DialogInterface.BUTTON_NEGATIVE -> dialogInterface.dismiss()
                    DialogInterface.BUTTON_NEUTRAL -> dialogInterface.dismiss()
                }
            }

        builder.setPositiveButton(this.getString(R.string.yes), dialogClickListener)
        builder.setNegativeButton(this.getString(R.string.no), dialogClickListener)
        builder.setNeutralButton(this.getString(R.string.alert_cancel), dialogClickListener)

        dialog = builder.create()
        dialog.show()
    }

    fun getLoginAlertDialog(): AlertDialog {
        return loginAlertDialog
    }

    /**
     * These setters write only the fields and leave the views alone, which the coupon-removal
     * dialog updates itself.
     */
    fun setCouponAmount(couponAmount: String) {
        this.couponAmount = couponAmount
    }

    fun setCouponCode(couponCode: String) {
        this.couponCode = couponCode
    }

    fun setCouponId(couponId: String) {
        this.couponId = couponId
    }

    /**
     * spinner_type changes the delivery mode, fee, totals and schedule panel. spinner_time1 only
     * records the chosen slot.
     */
    override fun onItemSelected(
        parent: AdapterView<*>,
        selectedView: View?,
        position: Int,
        id: Long
    ) {
        if (parent.id == R.id.spinner_type) {
            val type = deliveryTypes[position]
            if (type != this.getString(R.string.hint_delivry_type)) {
                // A real mode chosen while convenienceFees is empty changes nothing here.
                if (!convenienceFees!!.isEmpty()) {
                    //remove coupon
                    txt_apply_product_coupon.text = this.getString(R.string.applycoupon)
                    img_coupon_remove_product.visibility = View.GONE
                    img_coupon_product.visibility = View.VISIBLE
                    lable_coupon_applied.visibility = View.GONE
                    txt_coupon_applied.visibility = View.GONE
                    //delivery
                    lable_delivery.visibility = View.VISIBLE
                    txt_delivery.visibility = View.VISIBLE
                    txt_cart_delivery_note.visibility = View.VISIBLE
                    couponAmount = ""
                    couponId = ""
                    couponCode = ""
                    // Index 0 of the spinner is the hint row added in onCheckoutLoaded, so spinner
                    // position p maps to convenienceFees[p - 1]; the hint itself never reaches
                    // this branch.
                    txt_cart_delivery_note.text = convenienceFees!![position - 1].delivery_note
                    deliveryId = convenienceFees!![position - 1].delivery_mode_id
                    txt_delivery.text =
                        sessionManager.getCurrency() + " " + convenienceFees!![position - 1].amount

                    // The total before the fee is read back from txt_total, so switching modes
                    // adds the new fee to the subtotal rather than on top of an earlier fee.
                    totalAmount = txt_total.text.toString().replace(sessionManager.getCurrency().toString(), "")
                    txt_total.text = sessionManager.getCurrency() + " " + totalAmount
                    //total
                    txt_order_total.text =
                        "" + sessionManager.getCurrency() + " " + ((convenienceFees!![position - 1].amount).toDouble() + (totalAmount).toDouble()).toString() + "0"
                    // The coupon is taken off (and put back from) this total, fee included.
                    totalAmount = txt_order_total.text.toString()

                    // The mode whose name equals the sheduledel string shows the date and slot
                    // panel. Any other mode clears scheduleDate and scheduleTime and hides that
                    // panel.
                    if (convenienceFees!![position - 1].delivery_mode == (this.getString(R.string.sheduledel))) {
                        del_types.visibility = View.VISIBLE
                        // The time spinner keeps its row across modes without firing again, so
                        // the slot it shows is read back.
                        scheduleTime = spinner_time1.selectedItem.toString()
                        if (convenienceFees!![position - 1].delivery_note.isEmpty()) {
                            txt_cart_delivery_note.visibility = View.GONE
                        } else {
                            txt_cart_delivery_note.visibility = View.VISIBLE
                        }
                    } else {
                        scheduleTime = ""
                        scheduleDate = ""
                        txt_cart_delivery_note.visibility = View.VISIBLE
                        del_types.visibility = View.GONE
                    }
                }
            } else {
                lable_delivery.visibility = View.GONE
                txt_delivery.visibility = View.GONE
                txt_cart_delivery_note.visibility = View.GONE
                del_types.visibility = View.GONE
                // Choosing the hint row clears deliveryId, which makes submit and apply-coupon
                // refuse with e_delivery_type. Setting the adapter in onCheckoutLoaded selects row 0,
                // so this also runs right after each load.
                deliveryId = null
            }
        } else if (parent.id == R.id.spinner_time1) {
            // Row 0 stores the selecttime hint text, which submit rejects.
            if (!timeSlots.isEmpty()) {
                scheduleTime = timeSlots[position]
            }
        }

    }

    /**
     * Nothing is needed here, because the hint row already stands for "nothing chosen".
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    @SuppressLint("SetTextI18n")
    override fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean) {
        // The progress dialog shown before every loadCheckout call is dismissed both here and in
        // onCheckoutLoaded.
        DialogHolder.progressDialog.dismiss()
        // No internet and SocketException both swap the form for the no-internet panel; R.id.retry
        // in onClick repeats loadCheckout.
        if (isNetworkError) {
            checkout_scrollview.visibility = View.GONE
            no_internet_checkout.visibility = View.VISIBLE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            // The API error is shown as its string form in a toast, and the form stays visible.
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException) {
            checkout_scrollview.visibility = View.GONE
            no_internet_checkout.visibility = View.VISIBLE
            txt_product_2.text = getString(R.string.e_internet)
        } else {
            // A throwable without a message is shown by its name.
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }

    /**
     * Either outcome first hides the no-internet panel and empties both spinner lists. Only status
     * "200" fills them again, so on any other status the old adapters are left over empty lists.
     */
    override fun onCheckoutLoaded(status: OrderStatusModel) {
        DialogHolder.progressDialog.dismiss()
        checkout_scrollview.visibility = View.VISIBLE
        no_internet_checkout.visibility = View.GONE
        deliveryTypes.clear()
        timeSlots.clear()
        if (status.status == "200") {
            checkout_scrollview.visibility = View.VISIBLE
            // The payment flags are stored for openPaymentActivity, which copies them into the
            // payment intent.
            isCod = status.status_Response.activePayments.is_cod
            isMigs = status.status_Response.activePayments.is_migs
            isPaypal = status.status_Response.activePayments.is_paypal
            isNaps = status.status_Response.activePayments.is_naps
            convenienceFees = status.status_Response.convenienceFee
            scheduledTimeslots = status.status_Response.scheduledTimeslot
            // The hint row goes first so that spinner rows line up with convenienceFees shifted by
            // one, as onItemSelected expects.
            deliveryTypes.add(this.getString(R.string.hint_delivry_type))
            for (i in 0 until convenienceFees!!.size) {
                deliveryTypes.add(convenienceFees!![i].delivery_mode)
            }
            txt_cart_delivery_note.visibility = View.GONE
            val deliveryTypeAdapter =
                ArrayAdapter(this, R.layout.spinner_delivery_type, deliveryTypes)
            spinner_type.adapter = deliveryTypeAdapter

            timeSlots.add(resources.getString(R.string.selecttime))
            for (i in 0 until scheduledTimeslots!!.size) {
                timeSlots.add(scheduledTimeslots!![i].slot)
            }
            val timeSlotAdapter =
                ArrayAdapter(this, R.layout.spinner_time_slot, timeSlots)
            spinner_time1.adapter = timeSlotAdapter

            // With no stored address, addressId keeps its earlier value, which is null unless an
            // address came in some other way, and submit then asks for one.
            if (status.status_Response.shippingAddress.address_list.isEmpty()) {
                txt_name.visibility = View.GONE
                txt_address.visibility = View.GONE
                txt_change_address.visibility = View.GONE
            } else {
                // The first address in the list becomes the shipping address shown on the screen.
                addressId = status.status_Response.shippingAddress.address_list[0].address_id
                txt_name.visibility = View.VISIBLE
                txt_address.visibility = View.VISIBLE
                txt_change_address.visibility = View.VISIBLE
                txt_name.text = status.status_Response.shippingAddress.address_list[0].customer_name
                phoneNumber =
                    status.status_Response.shippingAddress.address_list[0].ship_mobileno
                areaName = status.status_Response.shippingAddress.address_list[0].ship_area
                // map_address is used when it is not null, and ship_address otherwise. Each branch
                // then adds the area line and the phone suffix only for the parts that are not
                // null.
                if (status.status_Response.shippingAddress.address_list[0].map_address != null) {
                    if (phoneNumber != null && areaName != null) {
                        txt_address.text = "${this.getString(R.string.area)+areaName + "\n"+status.status_Response.shippingAddress.address_list[0].map_address} ${this.getString(
                            R.string.txt_mobile_no
                        )}$phoneNumber"
                    } else if (phoneNumber != null) {

                        txt_address.text = "${status.status_Response.shippingAddress.address_list[0].map_address} ${this.getString(
                            R.string.txt_mobile_no
                        )}$phoneNumber"
                    } else if (areaName != null) {
                        txt_address.text = "${this.getString(R.string.area)+areaName + "\n"+status.status_Response.shippingAddress.address_list[0].map_address}"
                    } else {
                        txt_address.text =
                            status.status_Response.shippingAddress.address_list[0].map_address
                    }


                } else {
                    if (phoneNumber != null && areaName != null) {
                        txt_address.text = "${this.getString(R.string.area)+areaName + "\n"+status.status_Response.shippingAddress.address_list[0].ship_address} ${this.getString(
                            R.string.txt_mobile_no
                        )}$phoneNumber"
                    } else if (phoneNumber != null) {

                        txt_address.text = "${status.status_Response.shippingAddress.address_list[0].ship_address} ${this.getString(
                            R.string.txt_mobile_no
                        )}$phoneNumber"
                    } else if (areaName != null) {
                        txt_address.text = "${this.getString(R.string.area)+areaName + "\n"+status.status_Response.shippingAddress.address_list[0].ship_address}"
                    } else {
                        txt_address.text =
                            status.status_Response.shippingAddress.address_list[0].ship_address
                    }
                }
                // Assigns the same first-address id again after the text is built.
                addressId = status.status_Response.shippingAddress.address_list[0].address_id

            }

        } else if (status.status == "401") {
            // A "401" status closes checkout and opens ProfileDetailsActivity, and the server
            // message is shown as a toast.
            this@CheckOutActivity.finish()
            startActivity(Intent(this, ProfileDetailsActivity::class.java))
            this@CheckOutActivity.showToastMessage(status.status_Response.message)
        } else {
            this@CheckOutActivity.showToastMessage(status.status_Response.message)
        }
    }

    /**
     * The address prefs are read only when the shared flag is set, and the flag is cleared
     * afterwards so that the same change is applied once. The text is built the same way as in the
     * request-code-1 result.
     */
    override fun onResume() {
        if (AppConfig.accessor.shipAddressChanged) {
            txt_name.visibility = View.VISIBLE
            txt_address.visibility = View.VISIBLE
            addressId = sessionManager.getShipAddressId()
            customerName = sessionManager.getShipAddressName().toString()
            customerAddress = sessionManager.getShipAddress().toString()
            phoneNumber = sessionManager.getShipPhone().toString()
            areaName = sessionManager.getShipArea().toString()
            txt_name.text = customerName
            // getShipArea is passed through toString, so a missing area becomes the text "null",
            // which is not empty and gets the area label.
            if (areaName!!.isNotEmpty()) {
                txt_address.text = this.getString(R.string.area)+areaName+"\n"+customerAddress+ " " + this.getString(R.string.txt_mobile_no) + phoneNumber
            } else {
                txt_address.text =
                    customerAddress + " " + this.getString(R.string.txt_mobile_no) + phoneNumber
            }


            AppConfig.accessor.shipAddressChanged = false
        }
        super.onResume()
    }
}
