/*
 * Runs the shopping cart screen. Setup asks the presenter for the cart, and onCartResponse fills
 * the product list, the delivery-mode and time-slot spinners, and the subtotal and order total
 * text. Choosing a delivery mode in onItemSelected sets deliveryId and adds that mode's fee to the
 * shown total. After that, a coupon can be fetched from the coupon screen (request 200); it is
 * subtracted from the total saved in finalTotalAmount. Submit checks the products for sold-out,
 * over-stock and cash-on-delivery flags, and then proceedToCheckout hands the shown amounts and
 * chosen options as extras to a guest or logged-in checkout screen. These callbacks share their
 * state through fields, so a delivery mode must be chosen before a coupon or checkout, and mode
 * "3" also needs a date and a slot.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.cart

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import app.base.BaseMvpActivity
import app.device.CartAdapter
import app.device.CartResponseView
import app.device.CartUpdateView
import app.device.DevicePresenter
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore

import com.production.qtsouq.R

import java.math.BigDecimal
import java.net.SocketException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.GuestLoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ConvenienceFeesList
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList
import dalmelio.admin.example.tejinder.dalmelio.model.ScheduledTimeslotList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Serves as the presenter's view, receiving onCartResponse and onError. It is also the one click
 * and spinner-selection listener for all its views, and it tells them apart by view id.
 */
class CartActivity : BaseMvpActivity<CartResponseView, CartUpdateView>(), CartResponseView, View.OnClickListener, AdapterView.OnItemSelectedListener {

    lateinit var productName:String
    /**
     * Set to true when the cash-on-delivery warning is shown, so the next submit skips the warning
     * and goes to checkout. loadCart sets it back to false.
     */
    var cashOnDelivery=false
    /**
     * Coupon id and code come from the coupon screen's result and go out as checkout extras. They
     * become empty strings when the coupon is removed, the delivery mode changes or the cart
     * reloads.
     */
    var couponId: String?=null
    var couponCode: String?=""
    lateinit var couponAmount: String
    /**
     * Stays "1" unless some product has cod_option "0". It is recomputed on each submit and sent
     * to checkout as "codavailable".
     */
    var codAvailable="1"
    /**
     * Holds dd-MM-yyyy text once a date is picked. While it is empty, checkout for delivery mode
     * "3" is blocked.
     */
    private var scheduleDate=""
    /**
     * Assigned in onItemSelected, by the delivery spinner when a mode is chosen and by the time
     * spinner when a slot is chosen.
     */
    lateinit var scheduledTime: String
    /**
     * The delivery_mode_id of the chosen fee entry. It is null while the spinner shows its hint
     * row, and null blocks both the coupon screen and checkout.
     */
    var deliveryId:String?=null
    lateinit var sessionManager: PrefsStore
    lateinit var datePickerDialog: DatePickerDialog
    /**
     * The subtotal as bare number text. It is first taken from the response and later re-read from
     * the subtotal view with the currency removed.
     */
    lateinit var strTotalAmount: String
    /**
     * The order total text with the currency removed, captured when the coupon screen opens.
     * Applying and removing a coupon both work from this value.
     */
    lateinit var finalTotalAmount: String
    var cartAdapter: CartAdapter? = null
    lateinit var loginAlertDialog: AlertDialog
    /**
     * isproductSoldOut and exceedsStock are "0"/"1" string flags set by the submit checks. The
     * title and stock fields name the first over-stock product for the error message.
     */
    lateinit var exceedingProductTitle:String
    lateinit var exceedingProductStock:String
    lateinit var isproductSoldOut: String
    lateinit var exceedsStock: String
    /**
     * Shows at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and 12.00 as
     * "12".
     */
    val priceFormat = DecimalFormat("#.##")
    /**
     * Spinner rows: row 0 is the hint text and row n is convenienceFees[n-1].delivery_mode. That
     * offset is why selection handling reads position - 1.
     */
    var deliveryTypes: ArrayList<String> = ArrayList()
    /**
     * Row 0 is the select-time hint and row n is scheduledTimeslots[n-1].slot.
     */
    var timeSlot: ArrayList<String> = ArrayList()
    var convenienceFees: List<ConvenienceFeesList> = ArrayList()
    var scheduledTimeslots: List<ScheduledTimeslotList> = ArrayList()
    var products: List<ProductList> = ArrayList()
    /**
     * The cart request is sent here, and its result comes back through onCartResponse or onError.
     */
    override val presenter: CartUpdateView =
        DevicePresenter()
    fun showError(message: String) = showToastMessage(message)

    /**
     * set activity content
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because every view lookup there depends on it.
        setContentView(R.layout.activity_cart_details)
        setupViews()
    }

    /**
     * setup views
     */
    fun setupViews() {

        // Created before any other use, since it supplies the user id, token, device id and
        // currency read throughout the screen.
        sessionManager = PrefsStore(this)
        findViewById<RelativeLayout>(R.id.img_back_arrow).setOnClickListener(this)
        findViewById<Spinner>(R.id.spinner_type).onItemSelectedListener=this
        findViewById<Spinner>(R.id.spinner_time).onItemSelectedListener = this
        findViewById<RelativeLayout>(R.id.relative_date).setOnClickListener(this)
        findViewById<MyAppBold>(R.id.retry).setOnClickListener(this)
        findViewById<MyAppBold>(R.id.txt_submit).setOnClickListener(this)
        findViewById<MyAppBold>(R.id.txt_keep_shopping).setOnClickListener(this)
        findViewById<MyAppBold>(R.id.txt_login).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.apply_coupon).setOnClickListener(this)

        //set title text
        findViewById<MyAppBold>(R.id.txt_title).text = getString(R.string.cart)
        findViewById<TextView>(R.id.txt_cart_round).setBackgroundResource(R.drawable.cart_oval_back)
        findViewById<MyAppBold>(R.id.txt_cart).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

        //set layout manager
        findViewById<RecyclerView>(R.id.recycler_cart).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_cart).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)


        //show login
        if(sessionManager.userId.toString().isNotEmpty()){
            findViewById<MyAppBold>(R.id.txt_login).visibility=View.GONE
            findViewById<MyApp>(R.id.txt_login_added).visibility=View.GONE
            findViewById<MyAppBold>(R.id.txt_missing).text=getString(R.string.empty_cart2)
        }else{
            findViewById<MyAppBold>(R.id.txt_missing).text=getString(R.string.empty_cart)
            findViewById<MyAppBold>(R.id.txt_login).visibility=View.VISIBLE
            findViewById<MyApp>(R.id.txt_login_added).visibility=View.VISIBLE
        }

        //load cart
        loadCart()

    }


    /*
    * load cart
    * */
    fun loadCart() {
            // Clears the cash-on-delivery acknowledgement so the warning can appear again for the
            // reloaded cart.
            cashOnDelivery=false
            // Also gives the lateinit couponAmount its first value, so reads of it after a load do
            // not throw.
            resetCouponState()
            // The progress dialog is dismissed by whichever of onCartResponse or onError the
            // presenter calls back.
            DialogHolder.showProgressDialog(this@CartActivity, true)
            // For a guest, the user id is sent as an empty string.
            presenter.loadCart(sessionManager.userToken.toString(),
                sessionManager.deviceId.toString(), sessionManager.userId.toString())
        }


    /**
     * login dialog
     */
    private fun showLoginAlertDialog() {
        val popupDialog = LayoutInflater.from(this).inflate(R.layout.login_alert_dailog, null)
        // Initialize a new foreground alert dialog builder object
        val alertDialogBuilder = AlertDialog.Builder(this)
        // Set the view inside alert dialog builder
        alertDialogBuilder.setView(popupDialog)
        // The dialog starts out non-cancelable, but setCancelable(true) further down takes effect
        // before it is shown. Back then closes it, while touches outside still do not.
        loginAlertDialog = alertDialogBuilder.create()
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val sign = popupDialog.findViewById<MyAppBold>(R.id.button_signin)

        sign.setOnClickListener(object:View.OnClickListener
        {
            override fun onClick(view: View?) {
                val intent = Intent(this@CartActivity, LoginActivity::class.java)
                // Uses request code 1, so a successful login returns to onActivityResult and
                // rebuilds the screen.
                startActivityForResult(intent,1)
                loginAlertDialog.dismiss()
            }
        })


        val imgCancel = popupDialog.findViewById<ImageView>(R.id.iv_closedialog)
        imgCancel.setOnClickListener(object:View.OnClickListener
        {
            override fun onClick(view: View?) {
                loginAlertDialog.dismiss()
            }
        })
        alertDialogBuilder.setCancelable(true)
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()

    }

    /**
     * show cart details
     *
     * @param status
     */
    override fun onCartResponse(status: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        // Flags and spinner row lists are reset on every response, so a reload does not append the
        // rows a second time.
        isproductSoldOut="0"
        exceedsStock="0"
        deliveryTypes.clear()
        timeSlot.clear()
        // The status is compared as the string "200". Any other status hides the cart and shows
        // the empty-cart view.
        if (status.status.toString() == "200") {
            findViewById<View>(R.id.no_internet_cart).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.scrollview).visibility = View.VISIBLE
            findViewById<View>(R.id.cart_empty).visibility = View.GONE
            findViewById<MyAppBold>(R.id.txt_submit).visibility = View.VISIBLE

            // These lists are kept in fields because onItemSelected and the submit checks index
            // into them later.
            convenienceFees= status.status_Response.convenienceFees
            scheduledTimeslots= status.status_Response.scheduledTimeslot
            products=status.status_Response.data
            // The adapter receives the subtotal and order total views; the delivery fee is passed
            // to it later through setAmount.
            cartAdapter = CartAdapter(status.status_Response.data,this,"0",findViewById(R.id.txt_total),findViewById(R.id.txt_order_total))
            findViewById<RecyclerView>(R.id.recycler_cart).adapter = cartAdapter
            findViewById<MyAppBold>(R.id.txt_items).text=status.status_Response.data.size.toString()

            // The hint goes first so that row 0 means no delivery mode.
            deliveryTypes.add(getString(R.string.hint_delivry_type))
            for(i in 0 until convenienceFees.size){
                deliveryTypes.add(convenienceFees[i].delivery_mode)

            }

            // The delivery fee stays hidden until a real mode is chosen in the spinner.
            findViewById<MyAppBold>(R.id.lable_delivery).visibility=View.GONE
            findViewById<MyAppBold>(R.id.txt_delivery).visibility=View.GONE
            findViewById<Spinner>(R.id.spinner_type).adapter = ArrayAdapter<String>(
                this,
                R.layout.spinner_delivery_type, deliveryTypes
            )
            // Example: totalAmount "25.50" is shown as the currency followed by " 25.5" on both
            // lines, because no delivery fee has been added yet.
            strTotalAmount=status.status_Response.totalAmount
            findViewById<MyAppBold>(R.id.txt_total).text=sessionManager.currency+" "+
                    priceFormat.format(BigDecimal(status.status_Response.totalAmount))
            findViewById<MyAppBold>(R.id.txt_order_total).text=sessionManager.currency+" "+
                    priceFormat.format(BigDecimal(status.status_Response.totalAmount))


            //delivery fee charges Free
            if(convenienceFees[0].free=="No"){
                findViewById<MyAppBold>(R.id.txt_delivery).text=sessionManager.currency+" "+
                        convenienceFees[0].amount
            }else{
                findViewById<MyAppBold>(R.id.txt_delivery).text=getString(R.string.free)
            }


            // Puts the select-time hint first so that row 0 means no slot.
            timeSlot.add(resources.getString(R.string.selecttime))
            for(i in 0 until scheduledTimeslots.size){
                timeSlot.add(scheduledTimeslots[i].slot)

            }
            // The date and slot block stays hidden until the scheduled delivery mode is chosen.
            findViewById<LinearLayout>(R.id.del_types).visibility=View.GONE
            findViewById<Spinner>(R.id.spinner_time).adapter = ArrayAdapter<String>(
                this,
                R.layout.spinner_time_slot, timeSlot
            )



        } else {
            findViewById<NestedScrollView>(R.id.scrollview).visibility = View.GONE
            findViewById<View>(R.id.cart_empty).visibility = View.VISIBLE
            findViewById<MyAppBold>(R.id.txt_submit).visibility = View.INVISIBLE
        }
    }

    /**
     * show load error
     *
     * @param throwable
     * @param error
     * @param noNetworkError
     */
    override fun onError(throwable: Throwable, error: ApiError?, noNetworkError: Boolean) {
        DialogHolder.progressDialog.dismiss()
        // Branch order matters. The no-network flag wins over an ApiError, and a SocketException
        // only counts when there is no ApiError.
        when {
            noNetworkError -> {
                // Shows the retry panel in place of the cart; its retry button calls loadCart.
                findViewById<View>(R.id.no_internet_cart).visibility = View.VISIBLE
                findViewById<NestedScrollView>(R.id.scrollview).visibility = View.GONE
                findViewById<MyAppBold>(R.id.txt_product_2).text=getString(R.string.no_internet)
            }

            error != null -> showError(error.toString())

            throwable is SocketException -> {
                findViewById<View>(R.id.no_internet_cart).visibility = View.VISIBLE
                findViewById<NestedScrollView>(R.id.scrollview).visibility = View.GONE
                findViewById<MyAppBold>(R.id.txt_product_2).text=getString(R.string.e_internet)
            }


            else -> showError(throwable.message ?: throwable.toString())

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Request 1 is the login screen. After a login the screen is set up again, which
            // hides the login prompt and reloads the cart.
            requestCode==1 -> {
                if (resultCode == RESULT_OK) {
                   setupViews()
                }
            }
            // Request 200 is the coupon screen. Any returned data is treated as an applied coupon,
            // whatever the resultCode is.
            requestCode==200 -> {
                if (data != null) {
                    findViewById<MyAppBold>(R.id.lable_coupon_applied).visibility=View.VISIBLE
                    findViewById<MyAppBold>(R.id.txt_coupon_applied).visibility=View.VISIBLE
                    couponAmount=data.getStringExtra("couponAmount")
                    couponId=data.getStringExtra("couponId")
                    couponCode=data.getStringExtra("couponCode")
                    findViewById<MyAppBold>(R.id.txt_apply_code).text=couponCode
                    // Example: couponAmount "5" becomes 5.0, and appending "0" shows "-5.00" after
                    // the currency.
                    findViewById<MyAppBold>(R.id.txt_coupon_applied).text=sessionManager.currency+" "+"-"+couponAmount.toDouble()+"0"

                    // Subtracts the coupon from finalTotalAmount as saved when the coupon screen
                    // opened. Example: 30.5 - 5.0 gives "25.5", and the appended "0" makes
                    // "25.50".
                    findViewById<MyAppBold>(R.id.txt_order_total).text=sessionManager.currency+" "+
                            (finalTotalAmount.toDouble()-couponAmount.toDouble()).toString()+"0"


                    findViewById<ImageView>(R.id.img_coupon).visibility=View.GONE
                    findViewById<ImageView>(R.id.img_coupon_remove).visibility=View.VISIBLE

                }
            }

        }
    }

    /*
    * reset coupon state
    * */
    fun resetCouponState() {
            // Hides the coupon lines, empties the coupon fields and restores the apply-coupon
            // label. The apply_coupon click compares against that label to tell "no coupon" from
            // "coupon applied". The order total text is left unchanged.
            findViewById<MyAppBold>(R.id.lable_coupon_applied).visibility=View.GONE
            findViewById<MyAppBold>(R.id.txt_coupon_applied).visibility=View.GONE
            couponAmount=""
            couponId=""
            couponCode=""
            findViewById<MyAppBold>(R.id.txt_apply_code).setText(getString(R.string.applycoupon))
            findViewById<MyAppBold>(R.id.txt_coupon_applied).text=""
            findViewById<ImageView>(R.id.img_coupon).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.img_coupon_remove).visibility=View.GONE
        }



    // proceed to checkout with shipping type

    fun proceedToCheckout() {
            // A null deliveryId means the spinner still shows its hint row.
            if(deliveryId!=null) {

                // delivery type "3" needs a schedule date and time slot
                if(deliveryId=="3") {

                    // scheduleDate stays empty until a date is picked in the date dialog.
                    if (scheduleDate.isNotEmpty()) {
                        // The slot must not be the hint row, whose text equals this string.
                        if (scheduledTime != getString(R.string.selecttime)) {
                            // An empty user id sends the customer to the guest login screen;
                            // otherwise they go straight to checkout.
                            if (sessionManager.userId.toString().isEmpty()) {
                                val i = Intent(this, GuestLoginActivity::class.java)
                                // The amounts are passed as the shown text with the currency
                                // prefix, not as numbers. couponAmount is empty text when no
                                // coupon is applied.
                                i.putExtra("noOfItems", products.size.toString())
                                i.putExtra("deliverycharge", findViewById<MyAppBold>(R.id.txt_delivery).text.toString())
                                i.putExtra("subTotalAmount", findViewById<MyAppBold>(R.id.txt_total).text.toString())
                                i.putExtra("couponAmount", findViewById<MyAppBold>(R.id.txt_coupon_applied).text.toString())
                                i.putExtra("totalAmount", findViewById<MyAppBold>(R.id.txt_order_total).text.toString())
                                i.putExtra("deliveryId", deliveryId)
                                i.putExtra("scheduleDate", scheduleDate)
                                i.putExtra("scheduleTime", scheduledTime)
                                i.putExtra("couponId", couponId)
                                i.putExtra("couponCode", couponCode)
                                i.putExtra("codavailable", codAvailable)
                                startActivity(i)
                            } else {
                                val i = Intent(this, CheckOutActivity::class.java)
                                // Only the logged-in path sends userType "1"; the guest screen
                                // gets no userType extra.
                                i.putExtra("userType", "1")
                                i.putExtra("noOfItems", products.size.toString())
                                i.putExtra("deliverycharge", findViewById<MyAppBold>(R.id.txt_delivery).text.toString())
                                i.putExtra("subTotalAmount", findViewById<MyAppBold>(R.id.txt_total).text.toString())
                                i.putExtra("couponAmount", findViewById<MyAppBold>(R.id.txt_coupon_applied).text.toString())
                                i.putExtra("totalAmount", findViewById<MyAppBold>(R.id.txt_order_total).text.toString())
                                i.putExtra("deliveryId", deliveryId)
                                i.putExtra("scheduleDate", scheduleDate)
                                i.putExtra("scheduleTime", scheduledTime)
                                i.putExtra("couponId", couponId)
                                i.putExtra("couponCode", couponCode)
                                i.putExtra("codavailable", codAvailable)
                                startActivity(i)
                            }
                        } else {
                            showError(getString(R.string.e_sch2))
                        }
                    } else {
                        showError(getString(R.string.e_sch1))
                    }
                }
                else{
                    // Non-scheduled modes send the same extras, but without scheduleDate and
                    // scheduleTime.
                    if (sessionManager.userId.toString().isEmpty()) {
                        val i = Intent(this, GuestLoginActivity::class.java)
                        i.putExtra("noOfItems", products.size.toString())
                        i.putExtra("deliverycharge", findViewById<MyAppBold>(R.id.txt_delivery).text.toString())
                        i.putExtra("subTotalAmount", findViewById<MyAppBold>(R.id.txt_total).text.toString())
                        i.putExtra("couponAmount", findViewById<MyAppBold>(R.id.txt_coupon_applied).text.toString())
                        i.putExtra("totalAmount", findViewById<MyAppBold>(R.id.txt_order_total).text.toString())
                        i.putExtra("deliveryId", deliveryId)
                        i.putExtra("couponId", couponId)
                        i.putExtra("couponCode", couponCode)
                        i.putExtra("codavailable", codAvailable)
                        startActivity(i)
                    } else {
                        val i = Intent(this, CheckOutActivity::class.java)
                        i.putExtra("userType", "1")
                        i.putExtra("noOfItems", products.size.toString())
                        i.putExtra("deliverycharge", findViewById<MyAppBold>(R.id.txt_delivery).text.toString())
                        i.putExtra("subTotalAmount", findViewById<MyAppBold>(R.id.txt_total).text.toString())
                        i.putExtra("couponAmount", findViewById<MyAppBold>(R.id.txt_coupon_applied).text.toString())
                        i.putExtra("totalAmount", findViewById<MyAppBold>(R.id.txt_order_total).text.toString())
                        i.putExtra("deliveryId", deliveryId)
                        i.putExtra("couponId", couponId)
                        i.putExtra("couponCode", couponCode)
                        i.putExtra("codavailable", codAvailable)
                        startActivity(i)
                    }
                }

            }else{
                showError(getString(R.string.e_delivery_type))
            }
    }

    /**
     * handle click actions
     *
     * @param v
     */
    override fun onClick(v: View?) {
        // Each view registered in setupViews uses this activity as its listener, and the branch is
        // chosen by view id.
        when (v!!.id) {
            R.id.retry -> {
                loadCart()
            }
            R.id.img_back_arrow -> {
               onBackPressed()
            }

            R.id.relative_date -> {
                // The picker opens on today's date.
                val c = Calendar.getInstance()
                val mYear = c.get(Calendar.YEAR)
                val mMonth = c.get(Calendar.MONTH)
                val mDay = c.get(Calendar.DAY_OF_MONTH)
                datePickerDialog = DatePickerDialog(this,
                        DatePickerDialog.OnDateSetListener {
                                view, year, monthOfYear, dayOfMonth ->
                            val time= "$dayOfMonth/${monthOfYear+1}/$year"
                            setScheduleDate(time)
                            findViewById<MyAppBold>(R.id.txt_select_date).text=scheduleDate
                        }, mYear, mMonth, mDay)
                // The earliest selectable date is tomorrow. Adding 44 more days makes the latest
                // date 45 days after today, and Calendar.add carries across month and year ends.
                c.add(Calendar.DAY_OF_MONTH, 1)
                datePickerDialog.datePicker.minDate = c.timeInMillis
                c.add(Calendar.DAY_OF_YEAR, 44)
                datePickerDialog.datePicker.maxDate = c.timeInMillis
                datePickerDialog.show()
            }

            R.id.txt_submit -> {
                // The flags are reset before each submit so a previous submit's result cannot
                // carry over.
                isproductSoldOut="0"
                exceedsStock="0"
                codAvailable="1"



                // The loop stops at the first product that is sold out or over stock, so only that
                // one is reported.
                for(i in 0 until products.size){
                    // A product counts as sold out only when it is flagged "1" and its stock is
                    // "0"; in that case the over-stock flag is cleared.
                    if(products[i].is_soldout=="1" && products[i].available_stock=="0"){
                        isproductSoldOut="1"
                        exceedsStock="0"
                        break
                    }else if(products[i].quantity.toInt()>products[i].available_stock.toInt()){
                        exceedsStock="1"
                        exceedingProductTitle = products[i].product_title
                        exceedingProductStock = products[i].available_stock
                        break
                    }
                }

                // A separate pass: the first product with cod_option "0" turns cash-on-delivery
                // off and gives its title to the warning dialog.
                for(i in 0 until products.size){
                    if(products[i].cod_option=="0"){
                        codAvailable="0"
                        productName =products[i].product_title
                        break
                    }
                }




                // A sold-out product takes priority over an over-stock one, and both block
                // checkout. After that, checkout runs directly only if cash-on-delivery is allowed
                // or its warning has already been shown.
                if(isproductSoldOut=="0"){

                    if(exceedsStock=="0"){
                        if(cashOnDelivery || codAvailable=="1"){
                            proceedToCheckout()
                        }
                        else{
                            showCashOnDeliveryDialog()
                        }
                    }else{
                        // The message is built as: decrease-quantity text, product title,
                        // available-quantity text, stock count, closing text.
                        showErrorDialog(resources.getString(R.string.decreaseqty)+exceedingProductTitle+resources.getString(R.string.avilqty)
                                +exceedingProductStock+resources.getString(R.string.andcon))
                    }

                }else{
                    showErrorDialog(resources.getString(R.string.deletesoldout))
                }


            }

            R.id.txt_keep_shopping -> {
              startActivity(Intent(this, DashboardActivity::class.java))
            }

            // Uses the same request code 1 as the login dialog, so a successful login rebuilds the
            // screen.
            R.id.txt_login -> {
               val intent = Intent(this, LoginActivity::class.java)
                startActivityForResult(intent,1)
            }

            R.id.apply_coupon -> {

                // If the code view still shows the apply label, no coupon is applied; any other
                // text means one is applied and offers to remove it.
                if(findViewById<MyAppBold>(R.id.txt_apply_code).text.toString()==getString(R.string.applycoupon)){

                    // Only logged-in users can open the coupon screen; guests get the login
                    // dialog.
                    if(sessionManager.userId.toString().isNotEmpty()){

                        if(deliveryId!=null) {
                            // The displayed order total is saved bare of the currency before opening the
                            // coupon screen. Applying a coupon subtracts from this saved value,
                            // and removing a coupon writes it back.
                            finalTotalAmount =
                                findViewById<MyAppBold>(R.id.txt_order_total).text.toString()
                            finalTotalAmount=finalTotalAmount.replace(sessionManager.currency.toString(),"")
                            val intent = Intent(this, CouponActivity::class.java)
                            // Product and size ids are sent empty; only the delivery id carries a
                            // value.
                            intent.putExtra("product_id", "")
                            intent.putExtra("delivery_id", deliveryId)
                            intent.putExtra("size_id", "")
                            startActivityForResult(intent,200)
                        }else{
                            showError(getString(R.string.e_delivery_type))
                        }

                    }else{
                        showLoginAlertDialog()
                    }
                }else{

                    showRemoveCouponDialog()

                }
            }

            R.id.img_coupon_remove -> {
                // Shows the same confirmation as tapping the code of an applied coupon.
                showRemoveCouponDialog()
            }
        }
    }


    fun showRemoveCouponDialog() {
            // The lateinit local lets the listener refer to the dialog before it is built. It is
            // assigned before show, so a button press always finds it set.
            lateinit var dialog: AlertDialog
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.txt_Alert))
            builder.setMessage(getString(R.string.alert_msg_coupon))
            val dialogClickListener = DialogInterface.OnClickListener { dialogInterface, which ->
                when (which)
                {
                    DialogInterface.BUTTON_POSITIVE ->
                    {
                        findViewById<MyAppBold>(R.id.lable_coupon_applied).visibility=View.GONE
                        findViewById<MyAppBold>(R.id.txt_coupon_applied).visibility=View.GONE
                        couponAmount=""
                        couponId=""
                        couponCode=""
                        findViewById<MyAppBold>(R.id.txt_apply_code).setText(getString(R.string.applycoupon))
                        findViewById<MyAppBold>(R.id.txt_coupon_applied).text=""
                        // Puts back the total saved when the coupon screen opened, without the
                        // coupon deduction.
                        findViewById<MyAppBold>(R.id.txt_order_total).text=sessionManager.currency+finalTotalAmount
                        findViewById<ImageView>(R.id.img_coupon).visibility=View.VISIBLE
                        findViewById<ImageView>(R.id.img_coupon_remove).visibility=View.GONE
                    }
                    DialogInterface.BUTTON_NEGATIVE ->
                    {
                        dialog.dismiss()
                    }
                }
            }
            builder.setPositiveButton(getString(R.string.yes), dialogClickListener)
            builder.setNegativeButton(getString(R.string.no), dialogClickListener)
            dialog = builder.create() // Initializing the dialog
            dialog.show()
        }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        when {

            parent!!.id==R.id.spinner_type -> {
                // Selecting the hint row leads to the else branch, which clears the delivery
                // choice.
                if(deliveryTypes[position]!=getString(R.string.hint_delivry_type)) {
                    if(convenienceFees.isNotEmpty()) {
                        // Changing the mode drops any applied coupon, since it was fetched for the
                        // previous delivery id. The order total below is rebuilt without it.
                        findViewById<MyAppBold>(R.id.txt_apply_code).setText(getString(R.string.applycoupon))
                        findViewById<ImageView>(R.id.img_coupon_remove).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_coupon).visibility = View.VISIBLE
                        findViewById<MyAppBold>(R.id.lable_coupon_applied).visibility = View.GONE
                        findViewById<MyAppBold>(R.id.txt_coupon_applied).visibility = View.GONE
                        findViewById<MyAppBold>(R.id.lable_delivery).visibility = View.VISIBLE
                        findViewById<MyAppBold>(R.id.txt_delivery).visibility = View.VISIBLE
                        findViewById<TextInputEditText>(R.id.coupon_code).text!!.clear()
                        couponAmount = ""
                        couponId = ""
                        couponCode = ""
                        // position - 1 maps the spinner row to its fee entry, skipping the hint
                        // row. Example: row 2 reads convenienceFees[1].
                        cartAdapter!!.setAmount(convenienceFees[position - 1].amount)
                        deliveryId = convenienceFees[position - 1].delivery_mode_id
                        findViewById<MyAppBold>(R.id.txt_delivery).text =
                            sessionManager.currency + " " + convenienceFees[position - 1].amount
                        // Re-reads the subtotal from its view, strips the currency and spaces, and
                        // writes it back in the same "currency space amount" form.
                        strTotalAmount =
                            findViewById<MyAppBold>(R.id.txt_total).text.toString()
                        strTotalAmount =
                            strTotalAmount.replace(sessionManager.currency.toString(), "").trim()
                        findViewById<MyAppBold>(R.id.txt_total).text =
                            sessionManager.currency + " " + strTotalAmount

                        priceFormat.format(
                            BigDecimal((convenienceFees[position - 1].amount.toDouble() + strTotalAmount.toDouble()).toString())
                        )

                        // Example: fee "10" plus subtotal "25.5" gives 35.5. The appended "0"
                        // makes "35.50", which priceFormat shows as "35.5" after the currency.
                        findViewById<MyAppBold>(R.id.txt_order_total).text =
                            sessionManager.currency + " " + priceFormat.format(
                                BigDecimal(
                                    (convenienceFees[position - 1].amount.toDouble() + strTotalAmount.toDouble()).toString() + "0"
                                )
                            )


                        // The scheduled mode is recognised by comparing its display name with a
                        // string resource.
                        if (convenienceFees[position - 1].delivery_mode == getString(R.string.sheduledel)) {
                            findViewById<LinearLayout>(R.id.del_types).visibility = View.VISIBLE
                            // The time spinner keeps its row across modes without firing again,
                            // so the slot it shows is read back.
                            scheduledTime = findViewById<Spinner>(R.id.spinner_time).selectedItem.toString()
                        } else {
                            // Other modes clear the date and slot so that stale values are not
                            // sent to checkout.
                            scheduledTime = ""
                            scheduleDate = ""
                            findViewById<LinearLayout>(R.id.del_types).visibility = View.GONE
                        }
                    }
                }
                else{
                    // The hint row hides the fee and schedule block. A null deliveryId then blocks
                    // the coupon screen and checkout.
                    findViewById<MyAppBold>(R.id.lable_delivery).visibility=View.GONE
                    findViewById<MyAppBold>(R.id.txt_delivery).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.del_types).visibility=View.GONE
                    deliveryId=null
                }

            }
            parent.id==R.id.spinner_time -> {

                // Row 0 is the hint text, which proceedToCheckout rejects as "no slot chosen".
                if (timeSlot.isNotEmpty()) {
                    scheduledTime = timeSlot[position]
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


    /**
     * display error dialog
     *
     * @param errorMessage
     */
    private fun showErrorDialog(errorMessage: String) {
        // Each call creates a new dialog and stores it in DialogHolder.alertDialog, replacing the
        // previous one; the OK button dismisses it through that shared reference.
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(errorMessage)
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
            DialogHolder.alertDialog.dismiss()
        })
        val alertDialog = alertDialogBuilder.create()
        DialogHolder.alertDialog=alertDialog
        DialogHolder.alertDialog.show()
    }




    private fun setScheduleDate(str: String?) {
        if (str != null) {
            // "d/M/yyyy" accepts the unpadded text built by the date dialog, and the output
            // pattern pads day and month to two digits.
            val inputFormat = SimpleDateFormat("d/M/yyyy")
            var date: Date? = null
            try {
                date = inputFormat.parse(str)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val outputFormat = SimpleDateFormat("dd-MM-yyyy")

            val convertedScheduleDate = outputFormat.format(date)
            scheduleDate=convertedScheduleDate
        }

    }



/*cash on delivery*/
fun showCashOnDeliveryDialog() {

        // Set to true as soon as the warning is shown, even if it is then cancelled. The next
        // submit therefore goes straight to proceedToCheckout.
        cashOnDelivery=true
        lateinit var dialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.txt_Alert))
        // productName was set by the submit check that found a product with cod_option "0" just
        // before this dialog was called.
        builder.setMessage(getString(R.string.alert_cash_on_delivery_cart) + "( " +productName +" )")
        val dialogClickListener = DialogInterface.OnClickListener { dialogInterface, which ->
            when (which)
            {
                DialogInterface.BUTTON_POSITIVE ->
                {
                  // OK still goes through the delivery-mode and schedule checks in
                  // proceedToCheckout.
                  proceedToCheckout()

                }
                DialogInterface.BUTTON_NEGATIVE ->
                {
                    dialog.dismiss()
                }
            }
        }
        builder.setPositiveButton("OK", dialogClickListener)
        builder.setNegativeButton("CANCEL", dialogClickListener)
        dialog = builder.create() // Initializing the dialog
        dialog.show()

    }



}
