/*
 * Shows one product: it asks the presenter for the product either by the URL slug or by the stored
 * session product id, and the presenter answers through onProductDetailsLoaded. That callback
 * fills the prices, images, colour and size lists, delivery modes, time slots, reviews and related
 * products, and then records the product in the local ProductDatabase. Taps on colour, size and
 * slider rows recompute the shown price, saving tag, stock, quantity choices and sizeId, and later
 * cart, wishlist, coupon and buy-now requests read those values. Buy now runs from
 * proceedToCheckout through presenter.buyNow to onBuyNowDone, which opens checkout or guest login
 * with the amounts built from the shown price, quantity and coupon. Currency, cart count, product
 * id, user id and token are shared with other screens through PrefsStore.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.product_details

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AlertDialog.Builder as AlertDialogBuilder
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_product_details.*
import app.base.BaseMvpActivity
import app.productdb.ProductDatabase
import app.product.adapters.ColorAdapter
import app.product.adapters.ImageSliderAdapter
import app.product.adapters.MoreProductAdapter
import app.product.adapters.ProductActionPresenter
import app.product.adapters.ProductActionView
import app.product.adapters.ProductActions
import app.product.adapters.ReviewAdapter
import app.product.adapters.SizeAdapter
import app.product.adapters.SpecificationAdapter
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import java.net.SocketException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.GuestLoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.reviews_list.ReviewsListActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ConvenienceFeesList
import dalmelio.admin.example.tejinder.dalmelio.model.ProColorsStatusResponse
import dalmelio.admin.example.tejinder.dalmelio.model.ProList
import dalmelio.admin.example.tejinder.dalmelio.model.ProSizeList
import dalmelio.admin.example.tejinder.dalmelio.model.ReviewList
import dalmelio.admin.example.tejinder.dalmelio.model.ScheduledTimeslotList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks

/**
 * This is the product details screen. It loads one product through loadProductDetails, renders its
 * colour and size variants, prices, reviews and related items, and handles add to cart, buy now,
 * wishlist, coupon and delivery mode selection.
 */
class ProductDetailsActivity : BaseMvpActivity<ProductActionView, ProductActions>(),ProductActionView, View.OnClickListener, AdapterView.OnItemClickListener
    , AdapterView.OnItemSelectedListener {

    // Left empty on purpose: clearing a spinner selection changes no delivery, time or quantity
    // state.
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    // Dispatches on the spinner's view id. For delivery type, row 0 is the hint and row n maps to
    // convenienceFees[n - 1], because onProductDetailsLoaded put the hint in first. For example,
    // picking row 2 reads the second fee entry. Picking any real delivery mode also drops the
    // applied coupon, because that coupon was requested from CouponActivity for the previous
    // deliveryModeId.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent!!.id == R.id.spinner_type_product) {
            if (delivery_for_drop_list[position] != getString(R.string.hint_delivry_type)) {
                // Clears the coupon in the same way as the YES branch of showCouponRemoveDialog
                // and swaps the apply and remove icons back. This keeps the old coupon amount out
                // of proceedToCheckout.
                couponAmount = ""
                couponId = ""
                couponCode =""
                txt_apply_product_coupon.text = getString(R.string.applycoupon)
                img_coupon_remove_product.visibility = View.GONE
                img_coupon_product.visibility = View.VISIBLE

                // If the response had no delivery modes, the spinner holds only the hint row, and
                // that row takes the else branch. The guard stops position - 1 from indexing an
                // empty list.
                if (convenienceFees.isNotEmpty()) {
                    // Replaces the "0" set on load. The coupon button needs this to be non-null,
                    // and checkout receives it as deliveryId.
                    deliveryModeId = convenienceFees[position - 1].delivery_mode_id
                    // Builds the note text as the delivery note, a newline, then "<price label>:
                    // <currency> <amount>".
                    txt_delivery_note.text =
                        convenienceFees[position - 1].delivery_note + "\n" + getString(R.string.txt_delivery_price) + ": " + session.currency + " " + convenienceFees[position - 1].amount
                    img_note_icon.visibility = View.VISIBLE
                    txt_delivery_note.visibility = View.VISIBLE

                    // Only the mode whose name equals R.string.sheduledel shows the date row. Any
                    // other mode clears deliveryDate, so onBuyNowDone then leaves out scheduleDate
                    // and scheduleTime.
                    if (convenienceFees[position - 1].delivery_mode == getString(R.string.sheduledel)) {
                        delivery_types.visibility = View.VISIBLE
                    } else {
                        deliveryDate = ""
                        delivery_types.visibility = View.GONE
                    }
                }
            } else {
                // When the hint row is picked, the note and date row are hidden, but
                // deliveryModeId and deliveryDate keep their earlier values.
                img_note_icon.visibility = View.GONE
                txt_delivery_note.visibility = View.GONE
                delivery_types.visibility = View.GONE
            }
        }else if(parent.id == R.id.spinner_delivery_time){
            if (timeSlot.isNotEmpty()) {
                deliveryTime = timeSlot[position]
            }
        }  else if (parent.id == R.id.spinner_product_qty) {
            // populateQuantitySpinner fills the rows with "1".."n" and adds no hint row. This
            // comparison only skips a row whose text equals R.string.qauntity, and every other row
            // is parsed as an integer.
            if (quantityOptions[position] != getString(R.string.qauntity)) {
                quantity = quantityOptions[position]!!.toInt()
            }

        }
    }

    // Rebuilt by each showLoginAlert call. Its sign-in and close buttons dismiss it.
    lateinit var loginAlertDialog: AlertDialog

    // Created again on each tap of delivery_types, with fresh minimum and maximum dates.
    private lateinit var datePickerDialog: DatePickerDialog

    // Holds the picked date as dd-MM-yyyy. An empty value means no scheduled delivery.
    var deliveryDate = ""

    // The chosen time slot, or the hint row's text. Checkout gets it with a picked deliveryDate.
    private var deliveryTime = ""

    // Assigned only in onProductDetailsLoaded on a 200 response. addToCart and buyNow read it, so
    // both need a loaded product.
    private lateinit var categoryId: String

    // Set by proceedToCheckout to unit price times quantity, less any coupon. onBuyNowDone sends
    // it as totalAmount.
    private var totalAmount: String? = ""

    // Set by onBuyNowDone to unit price times quantity, before any coupon.
    private var subTotalAmount: String? = ""

    // null until a product loads, then "0", then the delivery_mode_id of the mode chosen in the
    // spinner.
    private var deliveryModeId: String? = null

    // Slug taken from the deep-link path or from the "product_url" extra. When it is empty or
    // null, loads go by session.productId instead.
    private var productUrl: String? = ""

    // Raw amount from CouponActivity. proceedToCheckout subtracts it and rewrites it as
    // "<currency> -<amount>".
    var couponAmount: String? = ""

    // Coupon id from the CouponActivity result. It is cleared when the coupon is removed or the
    // delivery mode changes.
    var couponId: String? = ""

    // Coupon code from the CouponActivity result. It is shown on the apply label and passed on to
    // checkout.
    var couponCode: String? = ""

    // Delivery modes from the last response. Entry i belongs to spinner row i + 1.
    private var convenienceFees: List<ConvenienceFeesList> = ArrayList()

    // Spinner rows: the hint, then each delivery_mode name. The list is cleared and rebuilt on
    // every load so a retry does not duplicate rows.
    private var delivery_for_drop_list: ArrayList<String> = ArrayList()

    // Local store of viewed products. Only saveProductToDatabase writes to it here.
    private lateinit var databaseHandler: ProductDatabase

    // First image of the first colour, or of image_url. It is stored with the product in the
    // database.
    private lateinit var productImageUrl: String

    // "<currency> <discount_value>" for the size on screen. The database saves this string as the
    // product price.
    lateinit var price: String

    // Snapshot of the database rows, used to find older copies of this product before inserting.
    var cartItems: List<Tasks> = ArrayList()

    // Text sent by shareProduct, taken from share_url in the response.
    private lateinit var shareUrl: String

    // HTML description from the response. It is shown in the WebView in short or full form.
    private lateinit var desc: String

    // Stock of the selected size as digit text. populateQuantitySpinner lowers it to 25 when it is
    // larger.
    lateinit var totalProductQuantity: String

    // Rows of the quantity spinner. The array is replaced for each size with "1".."n".
    private var quantityOptions: Array<String?> = arrayOfNulls(25)

    // Quantity sent to addToCart and buyNow and used to multiply prices. It is reset to 1 whenever
    // a colour or size with stock is shown.
    var quantity = 1

    // Index shared by the colour, size and slider tap handlers. Each handler reads only the value
    // it has just written.
    var selectedIndex = 0

    // price_value minus discount_value of the size on screen. For example, 120 and 99 give 21.0,
    // and the tag shows it rounded.
    var savings = 0.0

    // Size id sent with cart, wishlist, coupon and buy-now requests. When it is empty, add to cart
    // and buy now stop with the e_size toast.
    var sizeId: String? = ""

    // "1" when the response allows cash on delivery. In that case buy now goes straight to
    // checkout without the confirmation dialog.
    private lateinit var codAvailable: String

    // "0" means the size on screen is in stock. Any other value blocks add to cart and buy now.
    lateinit var issoldout: String

    // 1 when the product is wishlisted and 0 otherwise. The wishlist tap picks add or remove from
    // this, and other values do nothing.
    private var wishlistStatus = 0

    // Index of the slider image last tapped. It is passed to the zoom screen so it opens on the
    // same image.
    var sliderPosition = 0

    // Set when the cash-on-delivery dialog is shown. Later buy-now taps then skip that dialog.
    private var cashOnDeliverySelected = false

    // Set after checkout or guest login opens. onResume uses it to switch the add-to-cart label to
    // go-to-cart once and add one to the cart count.
    private var isAddToCartClicked = false

    // Description WebView, looked up again on each successful load.
    private var descriptionView: WebView? = null

    // Android ID of the device. It is sent with load requests and copied to session.deviceId.
    private lateinit var deviceid: String

    private lateinit var session: PrefsStore

    // Reviews shown on this screen. onProductDetailsLoaded cuts the list down to its first two
    // entries.
    var reviewList = mutableListOf<ReviewList>()
    // Colour variants of a pro_type 1 product. Each entry carries its own images and size list.
    var colorList = listOf<ProColorsStatusResponse>()
    // Sizes of the current colour, or of the product itself. The tap handlers and adapters read
    // this list.
    var sizeList: List<ProSizeList> = ArrayList()
    // Images of the current colour or product. Slider taps and the zoom screen index into it.
    var imageSliderList = arrayListOf<String>()
    // Products others viewed. A tap uses its position to pick the productID.
    var proList = arrayListOf<ProList>()
    // Scheduled slots from the response. Only their slot labels are used.
    private var timeSlots = listOf<ScheduledTimeslotList>()
    // Time spinner rows: the hint, then each slot label.
    private var timeSlot: ArrayList<String> = ArrayList()

    // Adapter built once per load around colorList. Colour taps call notifyDataSetChanged on it.
    private lateinit var colorAdapter: ColorAdapter
    // Replaced whenever sizeList is replaced, so that size taps refresh the matching list.
    private lateinit var sizeAdapter: SizeAdapter
    private lateinit var imageSliderAdapter: ImageSliderAdapter
    private lateinit var userReviewAdapter: ReviewAdapter
    private lateinit var peopleViewMoreAdapter: MoreProductAdapter
    private lateinit var specificationListAdapter: SpecificationAdapter

    // Presenter for the load, cart, wishlist and buy-now requests. Results come back through the
    // ProductActionView callbacks below.
    override val presenter: ProductActions = ProductActionPresenter()

    // Keeps one database row per product. It deletes every row whose productId matches, then
    // inserts a fresh row with name, price and image. For example, if rows 3 and 7 both hold this
    // product, both are deleted and one new row is added.
    private fun saveProductToDatabase(productName: String, productId: String, productImage: String, productPrice: String) {

        cartItems = databaseHandler.getAllTasks()

        if (reviewList.size > 20) {
            reviewList.subList(20, reviewList.size).clear()
        }

        // Indices come from the snapshot taken above, so deleting rows does not shift them. Rows
        // are deleted by their own id.
        if (cartItems.isNotEmpty()) {
            (0 until cartItems.size).filter { cartItems[it].productId== productId }.forEach { databaseHandler.deleteTask(cartItems[it].id) }
        }

        val tasks = Tasks()
        tasks.name = productName
        tasks.price = productPrice
        tasks.image = productImage
        tasks.productId = productId
        databaseHandler.insertTask(tasks)
    }

    // Answer to addToCart. On status 200 it stores the server's cart count in the session and
    // shows it. Any other status only shows the server message.
    override fun onCartUpdated(status: StatusModel) {
        DialogHolder.progessDailog.dismiss()

        if (status.status.toString() == "200") {
            session.cartCount = status.status_Response.cartCount
            // An empty count string is shown as "0" instead of blank text.
            if (session.cartCount.toString().isEmpty()) {
                product_cart_counts.text = "0"
            } else {
                product_cart_counts.text = session.cartCount
            }
            showToastMessage(status.status_Response.message)
        } else {
            showToastMessage(status.status_Response.message)
        }
    }

    // Loads the whole HTML description and rebinds the link to collapse it. The full and short
    // views keep rebinding the same link to each other, so each tap toggles between them.
    private fun showFullDescription(description: String) {
        txt_readmore.text = getString(R.string.readless)
        txt_readmore.setOnClickListener {
            showShortDescription(description)
        }
        descriptionView!!.loadData(
            description, "text/html",
            "UTF-8"
        )

    }

    // Wraps the first half of the description, by character count, in html and body tags. For
    // example, a 300-character description shows 150 characters. For descriptions of 100
    // characters or fewer, only the label changes.
    private fun showShortDescription(description: String) {
        txt_readmore.text = getString(R.string.readmore)
        if (description.length > 100) {
            val half = description.length / 2
            txt_readmore.setOnClickListener {
                showFullDescription(description)
            }
            descriptionView!!.loadData(
                "<html><body>" + description.substring(
                    0,
                    half
                ) + "</body></html>", "text/html",
                "UTF-8"
            )
            // Lets link spans inside the read-more label respond to taps.
            txt_readmore.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    // Requires totalProductQuantity to be integer text, and the callers skip this method when it
    // is "0". The cap is written back into the field. For example, "40" becomes "25" and gives
    // rows "1".."25", while "3" gives ["1","2","3"].
    fun populateQuantitySpinner() {
        if (totalProductQuantity.toInt() > 25)
            totalProductQuantity = 25.toString()

        quantityOptions = arrayOfNulls(totalProductQuantity.toInt())
        for (i in 1..totalProductQuantity.toInt()) {
            quantityOptions[i - 1] = i.toString()
        }
        val adapter = ArrayAdapter(this, R.layout.spinner_delivery_type, quantityOptions)

        spinner_product_qty.adapter = adapter
    }

    // Single click handler for every view registered in initializeViews, chosen by view id.
    // Nothing happens for a null view.
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.user_review_list -> {
                    val intent = Intent(this, ReviewsListActivity::class.java)
                    intent.putExtra("product_url", productUrl)
                    startActivity(intent)
                }
                // Repeats the load the screen first made: by URL slug when there is one, otherwise
                // by session.productId.
                R.id.retry -> {
                    if (!TextUtils.isEmpty(productUrl)) {
                        DialogHolder.showProgress(this, true)
                        presenter.loadProductDetails(
                            session.getuserToken().toString(),
                            deviceid,
                            AppConfig.getAppVersion(),
                            "",
                            productUrl!!
                        )
                    }else{
                        DialogHolder.showProgress(this, true)
                        presenter.loadProductDetails(
                            session.getuserToken().toString(),
                            deviceid,
                            AppConfig.getAppVersion(),
                            session.productId.toString(),
                            ""
                        )
                    }
                }

                R.id.relative_icon_home -> {
                    val intent = Intent(this, DashboardActivity::class.java)
                    startActivity(intent)
                }

                R.id.relative_icon_cart -> {
                    val intent = Intent(this, CartActivity::class.java)
                    startActivity(intent)

                }
                // Needs a logged-in user (non-empty user id) and a non-null deliveryModeId. The
                // coupon screen returns through onActivityResult with request code 200.
                R.id.img_coupon_product -> if (session.getuserId().toString().isNotEmpty()) {
                    if (deliveryModeId != null) {
                        val intent = Intent(this, CouponActivity::class.java)
                        intent.putExtra("product_id", session.productId)
                        intent.putExtra("delivery_id", deliveryModeId)
                        intent.putExtra("size_id", sizeId)
                        startActivityForResult(intent, 200)
                    } else {
                        showToastMessage(getString(R.string.e_delivery_type))
                    }
                } else {
                    showLoginAlert(getString(R.string.alert_coupon))
                }

                R.id.img_coupon_remove_product -> showCouponRemoveDialog()

                R.id.img_header -> onBackPressed()

                R.id.product_see_more -> {

                    val intent = Intent(this, ProductListActivity::class.java)
                    intent.putExtra("type", "other-people-view")
                    intent.putExtra("third_cat_title", lable_product_list.text.toString())
                    startActivity(intent)

                }

                // The button label also serves as state. With the add-to-cart label it sends a
                // cart request. With any other label it opens the cart and closes this screen.
                R.id.relative_button_add_to_cart -> {
                    val cartCount = relative_button_add_to_cart.text
                    if (cartCount == getString(R.string.addtocart)) {
                        // Before the request, the item must be in stock and a size must be chosen.
                        if (issoldout == "0") {
                            if (sizeId!!.isNotEmpty()) {
                                DialogHolder.showProgress(this, true)
                                presenter.addToCart(
                                    session.getuserToken().toString(), session.productId.toString(),
                                    sizeId!!, session.deviceId.toString(), AppConfig.getAppVersion(), categoryId, session.getuserId().toString(),
                                    quantity.toString()
                                )
                            } else {
                                showToastMessage(getString(R.string.e_size))
                            }

                        } else {
                            showToastMessage(getString(R.string.e_soldout))
                        }

                    } else {
                        val intent = Intent(this, CartActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                // Opens the zoom screen on the current image list and the last tapped slider
                // position. The extra keys have to match what that screen reads.
                R.id.image_product_main ->  {
                    val intent = Intent(this, ProductZoomActivity::class.java)
                    intent.putExtra("list", imageSliderList)
                    intent.putExtra("position", sliderPosition)
                    intent.putExtra("tiltle", txt_product_name.text.toString())
                    startActivity(intent)
                }

                R.id.image_product_share -> shareProduct()

                // Guests see the login prompt. Logged-in users toggle the wishlist according to
                // wishlistStatus, and the result arrives in onWishlistAdded or onWishlistRemoved.
                R.id.image_product_wishlist -> if (session.getuserId().toString().isNotEmpty()) {
                    if (wishlistStatus == 0) {
                        DialogHolder.showProgress(this, true)
                        presenter.addToWishlist(
                            session.getuserToken().toString(),
                            session.productId.toString(),
                            sizeId!!
                        )
                    } else if (wishlistStatus == 1) {
                        DialogHolder.showProgress(this, true)
                        presenter.removeFromWishlist(
                            session.getuserToken().toString(),
                            session.productId.toString(),
                            sizeId!!, "0"
                        )
                    }
                } else {
                    showLoginAlert(getString(R.string.alert_wishlist))
                }

                // The picker months are zero-based, hence monthOfYear + 1. For example, day 5 with
                // month index 2 gives "5/3/yyyy", and formatDeliveryDate turns that into
                // "05-03-yyyy" before the label shows it.
                R.id.delivery_types -> {

                    val calendar = Calendar.getInstance()
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)

                    datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, yearData, monthOfYear, dayData ->
                            var selectedDate: String = dayData.toString() + "/" + (monthOfYear + 1) + "/" + yearData
                            formatDeliveryDate(selectedDate)
                            txt_select_delivery_date.text = deliveryDate
                        }, year, month, day
                    )
                    // Earliest selectable date is tomorrow. The same Calendar is moved on again
                    // below, so the later add counts from tomorrow.
                    calendar.add(Calendar.DATE, 1)
                    datePickerDialog.datePicker.minDate = calendar.timeInMillis
                    // Latest selectable date is 45 days from today
                    calendar.add(Calendar.DAY_OF_YEAR, 44)
                    datePickerDialog.datePicker.maxDate = calendar.timeInMillis
                    datePickerDialog.show()

                }

                // Sold-out items get the e_buynow toast. Items that allow cash on delivery, or
                // whose dialog was already shown, go straight to checkout. Otherwise the dialog is
                // shown once.
                R.id.relative_button_buy_now -> if (issoldout == "0") {
                    if (cashOnDeliverySelected) {
                        proceedToCheckout()
                    } else {
                        if (codAvailable == "1") {
                            proceedToCheckout()
                        } else {
                            showCashOnDeliveryDialog()
                        }
                    }
                } else {
                    showToastMessage(getString(R.string.e_buynow))
                }
            }
        }
    }

    // Input comes from the date picker listener in d/M/yyyy form and is rewritten as two-digit
    // dd-MM-yyyy in deliveryDate. A null input leaves deliveryDate unchanged.
    private fun formatDeliveryDate(dateValue: String?) {

        if (dateValue != null) {
            val format = SimpleDateFormat("d/M/yyyy")
            var parsedDate: Date? = null
            try {
                parsedDate = format.parse(dateValue)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val postFormater = SimpleDateFormat("dd-MM-yyyy")
            deliveryDate = postFormater.format(parsedDate)

        }

    }

    // Asks before removing the coupon. YES clears the amount, id and code and restores the apply
    // icon. NO and CANCEL only close the dialog.
    private fun showCouponRemoveDialog() {
        // The listener refers to the dialog before it exists. It is assigned before show, so a
        // button press always finds it set.
        lateinit var dialog: AlertDialog
        val builder: AlertDialog.Builder =
            AlertDialogBuilder(this)
        builder.setTitle(getString(R.string.txt_Alert))
        builder.setMessage(getString(R.string.alert_msg_coupon))
        val dialogClickListener =
            DialogInterface.OnClickListener { _, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        couponAmount = ""
                        couponId = ""
                        couponCode =""
                        txt_apply_product_coupon.text = getString(R.string.applycoupon)
                        img_coupon_remove_product.visibility = View.GONE
                        img_coupon_product.visibility = View.VISIBLE
                    }
                    DialogInterface.BUTTON_NEGATIVE ->
                        dialog.dismiss()
                    DialogInterface.BUTTON_NEUTRAL ->
                        dialog.dismiss()
                }
            }
        builder.setPositiveButton("YES", dialogClickListener)
        builder.setNegativeButton("NO", dialogClickListener)
        builder.setNeutralButton("CANCEL", dialogClickListener)
        dialog = builder.create()
        dialog.show()
    }

    // The flag is set before the user answers, so even CANCEL lets the next buy-now tap go
    // straight to checkout. OK proceeds at once.
    private fun showCashOnDeliveryDialog() {
        cashOnDeliverySelected = true
        lateinit var dialog: AlertDialog
        val builder: AlertDialog.Builder =
            AlertDialogBuilder(this)
        builder.setTitle(getString(R.string.txt_Alert))
        builder.setMessage(getString(R.string.alert_cash_on_delivery))
        val dialogClickListener =
            DialogInterface.OnClickListener { _, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        proceedToCheckout()
                    }
                    DialogInterface.BUTTON_NEGATIVE ->
                        dialog.dismiss()
                }
            }
        builder.setPositiveButton("OK", dialogClickListener)
        builder.setNegativeButton("CANCEL", dialogClickListener)
        dialog = builder.create()
        dialog.show()
    }

    // Works the total out from the shown price text. It removes the currency string, and
    // parseDouble ignores the leftover spaces. For example, "<currency> 25.5" with quantity 2
    // gives "51.0".
    fun proceedToCheckout() {
        val productPrice: String = txt_product_detected_price.text.toString()
        totalAmount = productPrice.replace(session.currency.toString(), "")
        totalAmount = (totalAmount!!.toDouble() * quantity).toString()

        // An empty coupon leaves the total unchanged.
        if (couponAmount!!.isEmpty()) {
            couponAmount = ""
        } else {
            // Example: a total of 51.0 with a coupon of "5" gives "46.0", and couponAmount becomes
            // "<currency> -5" for display on the next screen. A second buy now reads the number
            // back from after the "-".
            val coupon = couponAmount!!.substringAfter("-")
            totalAmount = (totalAmount!!.toDouble() - coupon.toDouble()).toString()
            couponAmount = session.currency + " " + "-" + coupon
        }

        if (couponId!!.isEmpty()) {
            couponId = ""
        }

        if (couponCode!!.isEmpty()) {
            couponCode = ""
        }

        // The totals are worked out before the size check, so they are already updated when the
        // e_size toast appears.
        if (sizeId!!.isNotEmpty()) {
            DialogHolder.showProgress(this, true)
            presenter.buyNow(
                session.productId.toString(), sizeId!!, session.deviceId.toString(), AppConfig.getAppVersion(),
                categoryId, session.getuserId().toString(), session.getuserToken().toString(), quantity.toString()
            )
        } else {
            showToastMessage(getString(R.string.e_size))
        }
    }

    // Inflates the layout and hands everything else to initializeViews.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_details)

        initializeViews()

    }

    // The database, session and device id have to exist before the load request below, because the
    // request and its callbacks use them.
    private fun initializeViews() {
        databaseHandler = ProductDatabase(this)
        session = PrefsStore(this)
        deviceid = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        session.deviceId = deviceid
        txt_title.text = getString(R.string.txt_product_details)
        val data: Uri? = this.intent.data
        if (data != null) {
            // A deep link's path gives the slug. For example, "/product-details/blue-shirt"
            // becomes "blue-shirt".
            productUrl = data.path
            productUrl = productUrl!!.replace("/product-details/", "")
        } else {
            productUrl = intent.getStringExtra("product_url")
        }
        if (session.cartCount.toString().isEmpty()) {
            product_cart_counts.text = "0"
        } else {
            product_cart_counts.text = session.cartCount
        }

        // Each list gets its layout manager set twice, and the second call wins. Colours, sizes,
        // the slider and related products scroll horizontally, while reviews and specifications
        // scroll vertically.
        recycler_color_list.layoutManager = LinearLayoutManager(this)
        recycler_color_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_size_list.layoutManager = LinearLayoutManager(this)
        recycler_size_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_image_slider.layoutManager = LinearLayoutManager(this)
        recycler_image_slider.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_user_ratings.layoutManager = LinearLayoutManager(this)
        recycler_user_ratings.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_product_more_list.layoutManager = LinearLayoutManager(this)
        recycler_product_more_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_product_specification.layoutManager = LinearLayoutManager(this)
        recycler_product_specification.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The request is sent before the touch listeners are attached. The result arrives later
        // through onProductDetailsLoaded.
        if (!TextUtils.isEmpty(productUrl)) {
            DialogHolder.showProgress(this, true)
            presenter.loadProductDetails(
                session.getuserToken().toString(),
                deviceid,
                AppConfig.getAppVersion(),
                "",
                productUrl!!
            )
        }else{
            DialogHolder.showProgress(this, true)
            presenter.loadProductDetails(
                session.getuserToken().toString(),
                deviceid,
                AppConfig.getAppVersion(),
                session.productId.toString(),
                ""
            )
        }

        // Colour tap: marks only this colour as selected, shows its first image and slider, and
        // switches sizeList to this colour's sizes with the first size selected. It then
        // recomputes price, tag, stock, quantity rows, sizeId and the cart label from that size.
        recycler_color_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                recycler_color_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        selectedIndex = position
                        colorList[position].iscliked = true

                        for (j in colorList.indices) {
                            if (j != position) {
                                colorList[j].iscliked = false
                            }
                        }
                        colorAdapter.notifyDataSetChanged()

                        Picasso.with(this@ProductDetailsActivity)
                            .load(colorList[selectedIndex].images!![0]).into(image_product_main)

                        // Replaces the slider list so that slider taps and the zoom screen use
                        // this colour's images.
                        imageSliderList = colorList[position].images as ArrayList<String>

                        imageSliderAdapter =
                            ImageSliderAdapter(
                                colorList[selectedIndex].images as ArrayList<String>,
                                this@ProductDetailsActivity
                            )
                        recycler_image_slider.adapter = imageSliderAdapter

                        // toMutableList copies only the list. The size objects are shared, so the
                        // iscliked flags set here stay on the colour's own entries.
                        sizeList = colorList[selectedIndex].pro_size_list.toMutableList()
                        for (k in sizeList.indices) {
                            sizeList[k].iscliked = false
                        }

                        sizeList[0].iscliked = true
                        // When the prices are equal there is no discount, so the struck-through
                        // original price is hidden.
                        if (sizeList[0].price_value == sizeList[0].discount_value) {
                            txt_product_original_price.visibility = View.GONE
                        }else {
                            txt_product_original_price.visibility = View.VISIBLE
                        }
                        if (sizeList[0].is_soldout.toString() == "1") {
                            txt_product_detaile_soldout.visibility = View.VISIBLE
                            relative_product_delivery.visibility = View.GONE
                        } else {
                            txt_product_detaile_soldout.visibility = View.GONE
                            relative_product_delivery.visibility = View.VISIBLE
                        }

                        txt_product_original_price.text = session.currency+" "+ sizeList[0].price_value
                        txt_product_original_price.paintFlags = txt_product_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        txt_product_detected_price.text = session.currency+" "+sizeList[0].discount_value
                        price = session.currency+" "+sizeList[0].discount_value

                        // For example, price_value "120" and discount_value "99" give 21.0. With
                        // size_percentage "17.5%", the tag reads "<label> <currency> 21 (18%)".
                        savings = sizeList[0].price_value.toDouble() - sizeList[0].discount_value.toDouble()

                        if (sizeList[0].size_percentage== "0%") {
                            txt_product_tag.visibility = View.GONE
                        } else {
                            txt_product_tag.visibility = View.VISIBLE
                            txt_product_tag.text =
                                getString(R.string.txt_model_tag) + " " + session.currency + " " + Math.round(
                                    savings
                                ).toString() + " (" + Math.round(
                                    sizeList[0].size_percentage.replace("%", "").toDouble()
                                ).toString() + "%)"
                        }

                        // Unlike the first load, a colour tap always selects the first size's id,
                        // even when there are several sizes.
                        sizeId = sizeList[0].size_id.toString()
                        totalProductQuantity = sizeList[0].total_product_qty
                        // A stock of "0" hides the quantity row and leaves quantity at its old
                        // value.
                        if (totalProductQuantity == "0") {
                            lin_product_qanty.visibility = View.GONE
                        } else {
                            lin_product_qanty.visibility = View.VISIBLE
                            quantity = 1
                            populateQuantitySpinner()
                        }

                        issoldout = sizeList[0].is_soldout.toString()
                        if (sizeList[0].is_cart.toString() == "1") {
                            relative_button_add_to_cart.text = getString(R.string.gotocart)
                        } else {
                            relative_button_add_to_cart.text = getString(R.string.addtocart)
                        }

                        // A first size named "None" means the size row stays hidden, but sizeId
                        // has still been set above.
                        if (sizeList[0].size_name != "None") {
                            relative_product_size.visibility = View.VISIBLE
                            sizeAdapter = SizeAdapter(sizeList, this@ProductDetailsActivity)
                            recycler_size_list.adapter = sizeAdapter
                        } else {
                            relative_product_size.visibility = View.GONE
                        }

                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }
                })
        )

        // Size tap: marks only this size as selected and recomputes the same price, stock,
        // quantity, cart label and tag values for it, without changing the images.
        recycler_size_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                recycler_size_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        selectedIndex = position
                        sizeList[position].iscliked = true

                        for (j in sizeList.indices) {
                            if (j != position) {
                                sizeList[j].iscliked = false
                            }
                        }
                        sizeAdapter.notifyDataSetChanged()
                        if (sizeList[selectedIndex].price_value == sizeList[selectedIndex].discount_value) {
                            txt_product_original_price.visibility = View.GONE
                        }
                        else {
                            txt_product_original_price.visibility = View.VISIBLE
                        }
                        if (sizeList[selectedIndex].is_soldout.toString() == "1") {
                            txt_product_detaile_soldout.visibility = View.VISIBLE
                            relative_product_delivery.visibility = View.GONE
                        } else {
                            txt_product_detaile_soldout.visibility = View.GONE
                            relative_product_delivery.visibility = View.VISIBLE
                        }

                        txt_product_original_price.text = session.currency+" "+ sizeList[selectedIndex].price_value
                        txt_product_original_price.paintFlags = txt_product_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        txt_product_detected_price.text = session.currency + " " + sizeList[selectedIndex].discount_value
                        price = session.currency+" "+sizeList[selectedIndex].discount_value

                        savings = sizeList[selectedIndex].price_value.toDouble() - sizeList[selectedIndex].discount_value.toDouble()

                        sizeId = sizeList[selectedIndex].size_id.toString()

                        totalProductQuantity = sizeList[selectedIndex].total_product_qty
                        if (totalProductQuantity.toInt() == 0) {
                            lin_product_qanty.visibility = View.GONE
                        } else {
                            lin_product_qanty.visibility = View.VISIBLE
                            quantity = 1
                            populateQuantitySpinner()
                        }

                        issoldout = sizeList[selectedIndex].is_soldout.toString()

                        if (sizeList[selectedIndex].is_cart.toString() == "1") {
                            relative_button_add_to_cart.text = getString(R.string.gotocart)
                        } else {
                            relative_button_add_to_cart.text = getString(R.string.addtocart)
                        }

                        if (sizeList[selectedIndex].size_percentage== "0%") {
                            txt_product_tag.visibility = View.GONE
                        } else {
                            txt_product_tag.visibility = View.VISIBLE
                            txt_product_tag.text =
                                getString(R.string.txt_model_tag) + " " + session.currency + " " + Math.round(
                                    savings
                                ).toString() + " (" + Math.round(
                                    sizeList[selectedIndex].size_percentage.replace("%", "").toDouble()
                                ).toString() + "%)"
                        }

                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }
                })
        )

        // Slider tap: shows the tapped image as the main image and remembers its position for the
        // zoom screen.
        recycler_image_slider.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                recycler_image_slider,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        selectedIndex = position
                        sliderPosition = position
                        Picasso.with(this@ProductDetailsActivity).load(imageSliderList[position]).into(image_product_main)
                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }
                })
        )


        // Related product tap: stores its id in the session and opens a new instance of this
        // screen with no URL extra, so that instance loads by session.productId.
        recycler_product_more_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                recycler_product_more_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {


                        session.productId = proList[position].productID.toString()
                        val i = Intent(this@ProductDetailsActivity, ProductDetailsActivity::class.java)
                        startActivity(i)

                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }
                })
        )

        // Registers this activity as the click and spinner listener. user_review_list is
        // registered later, once reviews have loaded.
        image_product_wishlist.setOnClickListener(this)
        relative_icon_home.setOnClickListener(this)
        relative_icon_cart.setOnClickListener(this)
        relative_button_add_to_cart.setOnClickListener(this)
        relative_button_buy_now.setOnClickListener(this)
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)
        relative_icon_cart.setOnClickListener(this)
        product_see_more.setOnClickListener(this)
        delivery_types.setOnClickListener(this)
        image_product_main.setOnClickListener(this)
        img_coupon_remove_product.setOnClickListener(this)
        img_coupon_product.setOnClickListener(this)
        image_product_share.setOnClickListener(this)
        spinner_type_product.onItemSelectedListener = this
        spinner_delivery_time.onItemSelectedListener = this
        spinner_product_qty.onItemSelectedListener = this

    }



    // Login prompt built from a custom layout. Sign-in opens LoginActivity with request code 1,
    // which onActivityResult does not handle. The final setCancelable(true) replaces the earlier
    // false, so back dismisses it, but touches outside still do not.
    private fun showLoginAlert(message: String) {
        val popupDialog = LayoutInflater.from(this).inflate(R.layout.login_alert_dailog, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(popupDialog)
        loginAlertDialog = alertDialogBuilder.create()
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val alertText = popupDialog.findViewById<MyAppBold>(R.id.alert_text)
        alertText.text = message
        val signIn = popupDialog.findViewById<MyAppBold>(R.id.button_signin)
        signIn.setOnClickListener {

            val intent = Intent(this, LoginActivity::class.java)
            startActivityForResult(intent, 1)
            loginAlertDialog.dismiss()

        }

        val closeDialog = popupDialog.findViewById<ImageView>(R.id.iv_closedialog)
        closeDialog.setOnClickListener { loginAlertDialog.dismiss() }
        alertDialogBuilder.setCancelable(true)
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()
    }

    // Request code 200 is the coupon screen. The result code is not checked: any result that
    // carries data applies the coupon. For example, code "SAVE10" and amount "5" give
    // "SAVE10\n<c_you> <currency>5".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && data != null) {
            couponAmount = data.getStringExtra("couponAmount")
            couponId = data.getStringExtra("couponId")
            couponCode = data.getStringExtra("couponCode")
            txt_apply_product_coupon.text = couponCode + "\n" +getString(R.string.c_you) +" " + session.currency + couponAmount
            img_coupon_remove_product.visibility = View.VISIBLE
            img_coupon_product.visibility = View.GONE
        }
    }

    // Refreshes the cart count that other screens may have changed.
    override fun onResume() {
        super.onResume()

        if (session.cartCount.toString().isEmpty()) {
            product_cart_counts.text = "0"
        } else {
            product_cart_counts.text = session.cartCount
        }


        // After checkout or guest login was opened, a label still showing add-to-cart is switched
        // to go-to-cart and the count rises by one. For example, "2" becomes "3". This needs the
        // count to be integer text.
        if (isAddToCartClicked) {
            if (relative_button_add_to_cart.text == getString(R.string.addtocart)) {
                session.cartCount =
                    (session.cartCount.toString().toInt() + 1).toString()
                relative_button_add_to_cart.text = getString(R.string.gotocart)
                product_cart_counts.text = session.cartCount
                isAddToCartClicked = false

            }
        }


    }

    // Shares shareUrl as plain text through the system chooser. Any exception is caught, including
    // reading shareUrl before a load has set it.
    private fun shareProduct(){
        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "QT Souq")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
            startActivity(Intent.createChooser(sharingIntent, "Share Via"))
        }catch (e:Exception){

        }
    }

    // Any failure closes the progress dialog. No network, or a SocketException, replaces the
    // content with the offline panel, each with its own text. An API error or any other throwable
    // only shows a toast.
    override fun onError(throwable: Throwable, apiError: ApiError?, noNetwork: Boolean) {

        DialogHolder.progessDailog.dismiss()

        if (noNetwork) {

            no_internet_product_details.visibility = View.VISIBLE
            layout_main_product_details.visibility = View.GONE
            scrollview_product_details.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)

        } else {
            if (apiError != null) {
                showToastMessage(apiError.toString())
            }else if (throwable is SocketException) {
                no_internet_product_details.visibility = View.VISIBLE
                layout_main_product_details.visibility = View.GONE
                scrollview_product_details.visibility = View.GONE
                txt_product_2.text = getString(R.string.e_internet)
            }else{
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }


    }

    // On status 200 marks the product as wishlisted and shows the filled heart. Other statuses
    // only show the server message.
    override fun onWishlistAdded(status: StatusModel) {
        DialogHolder.progessDailog.dismiss()
        if (status != null) {
            if (status.status == 200) {
                wishlistStatus = 1
                showToastMessage(status.status_Response.message)
                image_product_wishlist.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_red))
            } else {
                showToastMessage(status.status_Response.message)
            }
        }
    }

    // On status 200 marks the product as not wishlisted and shows the outline heart. Other
    // statuses only show the server message.
    override fun onWishlistRemoved(status: StatusModel) {
        DialogHolder.progessDailog.dismiss()
        if (status != null) {
            if (status.status == 200) {
                wishlistStatus = 0
                showToastMessage(status.status_Response.message)
                image_product_wishlist.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite))
            } else {
                showToastMessage(status.status_Response.message)
            }
        }
    }

    // Required by AdapterView.OnItemClickListener. No list here sends clicks to it.
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    // Answer to buyNow. On 200 it works out the pre-coupon subtotal and opens guest login or
    // checkout, depending on whether a user id is stored. Both receive the same extras, and
    // checkout also gets userType "1". Other statuses show the server message.
    override fun onBuyNowDone(status: StatusModel) {
        DialogHolder.progessDailog.dismiss()

        if (status.status.toString() == "200") {


            subTotalAmount =
                txt_product_detected_price.text.toString().replace(session.currency.toString(), "")
            subTotalAmount = (subTotalAmount!!.toDouble() * quantity).toString()
            if (session.getuserId().toString().isEmpty()) {
                val intent = Intent(this, GuestLoginActivity::class.java)
                intent.putExtra("noOfItems", "1")
                // Adds a "0" to the one-decimal text from toString. For example, "51.0" is sent as
                // "<currency> 51.00".
                intent.putExtra("subTotalAmount", session.currency + " " + subTotalAmount + "0")
                intent.putExtra("couponAmount", couponAmount)
                intent.putExtra("totalAmount", session.currency + " " + totalAmount + "0")
                intent.putExtra("deliveryId", deliveryModeId)
                // Schedule extras are sent only when a date was picked, and the time may still be
                // the hint text.
                if (deliveryDate.isNotEmpty()) {
                    intent.putExtra("scheduleDate", deliveryDate)
                    intent.putExtra("scheduleTime", deliveryTime)
                }
                intent.putExtra("couponId", couponId)
                intent.putExtra("couponCode", couponCode)
                intent.putExtra("purchaseType", "1")
                intent.putExtra("sizeId", sizeId)
                intent.putExtra("codavailable", codAvailable)
                intent.putExtra("quantity", quantity.toString())
                startActivity(intent)
                // Lets onResume treat the product as now in the cart when this screen comes back.
                isAddToCartClicked = true

            } else {
                val intent = Intent(this, CheckOutActivity::class.java)
                intent.putExtra("userType", "1")
                intent.putExtra("noOfItems", "1")
                intent.putExtra("subTotalAmount", session.currency + " " + subTotalAmount + "0")
                intent.putExtra("couponAmount", couponAmount)
                intent.putExtra("totalAmount", session.currency + " " + totalAmount + "0")
                intent.putExtra("deliveryId", deliveryModeId)
                if (deliveryDate.isNotEmpty()) {
                    intent.putExtra("scheduleDate", deliveryDate)
                    intent.putExtra("scheduleTime", deliveryTime)
                }
                intent.putExtra("couponId", couponId)
                intent.putExtra("couponCode", couponCode)
                intent.putExtra("purchaseType", "1")
                intent.putExtra("sizeId", sizeId)
                intent.putExtra("codavailable", codAvailable)
                intent.putExtra("quantity", quantity.toString())
                startActivity(intent)
                isAddToCartClicked = true

            }


        } else {
            showToastMessage(status.status_Response.message)
        }


    }

    // Shows the content panel and clears the lists that are rebuilt below, so a retry does not
    // duplicate spinner rows.
    override fun onProductDetailsLoaded(status: StatusModel) {
        no_internet_product_details.visibility = View.GONE
        layout_main_product_details.visibility = View.VISIBLE
        scrollview_product_details.visibility = View.VISIBLE

        delivery_for_drop_list.clear()
        timeSlot.clear()
        reviewList.clear()

        DialogHolder.progessDailog.dismiss()

        if (status != null) {
            // Non-200 responses keep the content panel and show the server message in a modal
            // alert instead of filling it.
            if (status.status.toString() == "200") {
                session.cartCount = status.status_Response.cartCount
                codAvailable = status.status_Response.cod_option
                shareUrl = status.status_Response.share_url

                categoryId = status.status_Response.category_id
                // Cart, wishlist and buy now send session.productId, so a product opened by its URL
                // (a shared link) becomes the current one here.
                session.productId = status.status_Response.product_id.toString()

                txt_product_name.text = status.status_Response.product_title

                product_desc_more.visibility = View.GONE

                desc = status.status_Response.product_description

                // Reset before any mode is chosen. Because it is non-null, the coupon button can
                // open CouponActivity before a delivery mode is picked.
                deliveryModeId = "0"

                if (codAvailable == "1") {
                    cod_text.visibility = View.VISIBLE
                } else {
                    cod_text.visibility = View.GONE
                }

                // The description WebView runs JavaScript and has zoom controls. The full HTML is
                // loaded first, and for descriptions over 100 characters showShortDescription
                // replaces it with the first half and a read-more link.
                descriptionView = findViewById<WebView>(R.id.txt_product_description)

                if (descriptionView != null) {
                    val webSettings: WebSettings = descriptionView!!.settings
                    webSettings.javaScriptEnabled = true
                    webSettings.builtInZoomControls = true
                    descriptionView!!.loadData(
                        "<html><body style='font-size:12;'>" + desc + "</body></html>",
                        "text/html",
                        "UTF-8"
                    )
                    if (desc.length > 100) {
                        txt_readmore.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                        txt_readmore.visibility = View.VISIBLE
                        showShortDescription(desc)
                    } else {
                        txt_readmore.visibility = View.GONE
                    }
                }


                // The server's flag sets both the heart icon and which request the next wishlist
                // tap sends.
                wishlistStatus = status.status_Response.is_wishlist
                if (wishlistStatus == 1) {
                    image_product_wishlist.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_red))
                } else {
                    image_product_wishlist.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite))
                }

                convenienceFees = status.status_Response.convenienceFees

                // The hint goes first so that spinner row n lines up with convenienceFees[n - 1]
                // in onItemSelected.
                delivery_for_drop_list.add(getString(R.string.hint_delivry_type))
                for (i in convenienceFees.indices) {
                    delivery_for_drop_list.add(convenienceFees[i].delivery_mode)
                }
                val adapter = ArrayAdapter(this, R.layout.spinner_delivery_type, delivery_for_drop_list)
                spinner_type_product.adapter = adapter

                // Specifications are shown only when their nested status is 200.
                if (status.status_Response.specification_list.status == 200) {
                    relative_product_specification.visibility = View.VISIBLE
                    specificationListAdapter =
                        SpecificationAdapter(status.status_Response.specification_list.status_Response, this)
                    recycler_product_specification.adapter = specificationListAdapter
                } else {
                    relative_product_specification.visibility = View.GONE
                }

                // Slot labels follow the hint row. The date row stays hidden until a scheduled
                // delivery mode is picked.
                timeSlots = status.status_Response.scheduledTimeslot
                timeSlot.add(resources.getString(R.string.selecttime))
                for (i in timeSlots.indices) {
                    timeSlot.add(timeSlots[i].slot)
                }
                delivery_types.visibility = View.GONE

                var timeAdapter =ArrayAdapter(this, R.layout.spinner_delivery_type, timeSlot)
                spinner_delivery_time.adapter = timeAdapter

                // pro_type 1 means colour variants: the first colour and its first size are shown.
                // Other types take their images from image_url and their sizes from size_list.
                if (status.status_Response.pro_type == 1) {
                    relative_product_color.visibility = View.VISIBLE
                    colorList = status.status_Response.pro_colors.status_Response.toMutableList()
                    Picasso.with(this).load((colorList[0].images as ArrayList<String>)[0]).into(image_product_main)
                    productImageUrl = (colorList[0].images as ArrayList<String>)[0]


                    imageSliderList = ArrayList()
                    imageSliderList = colorList[0].images as ArrayList<String>

                    imageSliderAdapter = ImageSliderAdapter(imageSliderList, this)
                    recycler_image_slider.adapter = imageSliderAdapter

                    colorList[0].iscliked = true

                    colorAdapter =
                        ColorAdapter(colorList, this)
                    recycler_color_list.adapter = colorAdapter

                    sizeList= colorList[0].pro_size_list.toMutableList()
                    sizeList[0].iscliked  = true

                    if (sizeList[0].price_value == sizeList[0].discount_value) {
                        txt_product_original_price.visibility = View.GONE
                    } else {
                        txt_product_original_price.visibility = View.VISIBLE
                    }
                    if (sizeList[0].is_soldout.toString() == "1") {
                        txt_product_detaile_soldout.visibility = View.VISIBLE
                        relative_product_delivery.visibility = View.GONE
                    } else {
                        txt_product_detaile_soldout.visibility = View.GONE
                        relative_product_delivery.visibility = View.VISIBLE
                    }
                    txt_product_original_price.text = session.currency+" "+sizeList[0].price_value
                    txt_product_original_price.paintFlags =
                        txt_product_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    txt_product_detected_price.text = session.currency + " " + sizeList[0].discount_value
                    price = session.currency+" "+sizeList[0].discount_value

                    savings = sizeList[0].price_value.toDouble() - sizeList[0].discount_value.toDouble()

                    // sizeId is filled in automatically only when there is exactly one size. With
                    // several sizes, the user has to tap one, or add to cart and buy now show
                    // e_size.
                    if (sizeList.size == 1) {
                        sizeId = (sizeList[0].size_id.toString())
                    }

                    totalProductQuantity = sizeList[0].total_product_qty
                    if (totalProductQuantity.toInt() == 0) {
                        lin_product_qanty.visibility = View.GONE
                    } else {
                        lin_product_qanty.visibility = View.VISIBLE
                        quantity = 1
                        populateQuantitySpinner()
                    }

                    issoldout = sizeList[0].is_soldout.toString()

                    if (sizeList[0].is_cart.toString() == "1") {
                        relative_button_add_to_cart.text = getString(R.string.gotocart)
                    } else {
                        relative_button_add_to_cart.text = getString(R.string.addtocart)
                    }

                    if (sizeList[0].size_percentage== "0%") {
                        txt_product_tag.visibility = View.GONE
                    } else {
                        txt_product_tag.visibility = View.VISIBLE
                        txt_product_tag.text = getString(R.string.txt_model_tag) + " " + session.currency + " " + Math.round(savings).toString() +" ("+Math.round(sizeList[0].size_percentage.replace("%","").toDouble()).toString()+"%)"
                    }
                    if (sizeList[0].size_name != "None") {
                        relative_product_size.visibility = View.VISIBLE
                        sizeAdapter = SizeAdapter(sizeList, this)
                        recycler_size_list.adapter = sizeAdapter
                    }else{
                        relative_product_size.visibility = View.GONE
                    }

                } else {
                    relative_product_color.visibility = View.GONE

                    imageSliderList = ArrayList()
                    imageSliderList = status.status_Response.image_url as ArrayList<String>
                    sizeList= status.status_Response.size_list.toMutableList()

                    Picasso.with(this).load(imageSliderList[0]).into(image_product_main)
                    productImageUrl = imageSliderList[0]
                    imageSliderAdapter = ImageSliderAdapter(imageSliderList, this)
                    recycler_image_slider.adapter = imageSliderAdapter



                    // The size row needs both is_size_option 1 and a first size whose name is not
                    // "None".
                    if (status.status_Response.is_size_option == 1) {
                        relative_product_size.visibility = View.VISIBLE
                        if (sizeList[0].size_name != "None") {
                            relative_product_size.visibility = View.VISIBLE
                            sizeAdapter = SizeAdapter(sizeList, this)
                            recycler_size_list.adapter = sizeAdapter
                        }else{
                            relative_product_size.visibility = View.GONE
                        }
                    }else{
                        relative_product_size.visibility = View.GONE
                    }

                    if ( sizeList[0].price_value == sizeList[0].discount_value) {
                        txt_product_original_price.visibility = View.GONE
                    } else {
                        txt_product_original_price.visibility = View.VISIBLE
                    }
                    if (sizeList[0].is_soldout.toString() == "1") {
                        // A sold-out product without colours also has its main image drawn at half
                        // opacity. The colour branch does not dim it.
                        image_product_main.setAlpha(0.5f)
                        txt_product_detaile_soldout.visibility = View.VISIBLE
                        relative_product_delivery.visibility = View.GONE
                    } else {
                        txt_product_detaile_soldout.visibility = View.GONE
                        relative_product_delivery.visibility = View.VISIBLE
                    }
                    txt_product_original_price.text = session.currency+" "+sizeList[0].price_value
                    txt_product_original_price.paintFlags =
                        txt_product_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    txt_product_detected_price.text = session.currency + " " + sizeList[0].discount_value
                    price = session.currency + " " + sizeList[0].discount_value

                    savings = sizeList[0].price_value.toDouble() - sizeList[0].discount_value.toDouble()

                    if (sizeList.size == 1) {
                        sizeId = sizeList[0].size_id.toString()
                    }

                    totalProductQuantity = sizeList[0].total_product_qty

                    if (totalProductQuantity.toInt() == 0) {
                        lin_product_qanty.visibility = View.GONE
                    } else {
                        lin_product_qanty.visibility = View.VISIBLE
                        quantity = 1
                        populateQuantitySpinner()
                    }

                    issoldout = sizeList[0].is_soldout.toString()
                    if (sizeList[0].is_cart.toString() == "1") {
                        relative_button_add_to_cart.text = getString(R.string.gotocart)
                    } else {
                        relative_button_add_to_cart.text = getString(R.string.addtocart)
                    }

                    if (sizeList[0].size_percentage== "0%") {
                        txt_product_tag.visibility = View.GONE
                    } else {
                        txt_product_tag.visibility = View.VISIBLE
                        txt_product_tag.text = getString(R.string.txt_model_tag) + " " + session.currency + " " + Math.round(savings).toString() +" ("+Math.round(sizeList[0].size_percentage.replace("%","").toDouble()).toString()+"%)"
                    }

                }

                // The first summary entry supplies the average, for example "4.5/5.0", and the
                // rating and review counts.
                if (status.status_Response.product_review_list.status == 200) {

                    linear_product_review.visibility = View.VISIBLE
                    recycler_user_ratings.visibility = View.VISIBLE

                    txt_product_rate.text =
                        status.status_Response.product_review_list.status_Response[0].avg_rating + "/5.0"

                    product_total_review_rate.text =
                        status.status_Response.product_review_list.status_Response[0].tot_rating.toString() + " " + getString(
                            R.string.txt_product_ratings
                        ) + ", " +
                                status.status_Response.product_review_list.status_Response[0].total_review.toString() + " " + getString(
                            R.string.txt_product_reviews
                        )

                    // The cast keeps the response's own list, so cutting it to two entries below
                    // also changes the response object.
                    reviewList =
                        status.status_Response.product_review_list.status_Response[0]
                                .reviewList as MutableList<ReviewList>


                    if (reviewList.size > 2) {
                        reviewList.subList(
                            2,
                            reviewList.size
                        ).clear()
                    }

                    userReviewAdapter =
                        ReviewAdapter(
                            reviewList,
                            this
                        )
                    recycler_user_ratings.adapter = userReviewAdapter

                    // Both branches register the same listener, so the full review list opens
                    // whatever the count is.
                    if (status.status_Response.product_review_list.status_Response[0].reviewList.size > 2) {
                        user_review_list.setOnClickListener(this)
                    } else {
                        user_review_list.setOnClickListener(this)
                    }

                } else {
                    linear_product_review.visibility = View.GONE
                    recycler_user_ratings.visibility = View.GONE
                }

                // See-more is shown only when the server reports more than three related items.
                if (status.status_Response.other_people_viewed.status == 200) {
                    linear_product_list.visibility = View.VISIBLE

                    if (status.status_Response.other_people_viewed.status_Response[0]
                                .totNumItems > 3
                    ) {
                        product_see_more.visibility = View.VISIBLE
                    } else {
                        product_see_more.visibility = View.GONE
                    }

                    proList =
                        status.status_Response.other_people_viewed.status_Response[0]
                                .proList as ArrayList<ProList>

                    peopleViewMoreAdapter = MoreProductAdapter(proList, this)
                    recycler_product_more_list.adapter = peopleViewMoreAdapter
                } else {
                    linear_product_list.visibility = View.GONE
                }

                // Runs last, after either branch has set productImageUrl and price, so the
                // database row matches what is on screen.
                saveProductToDatabase(
                    status.status_Response.product_title,
                    status.status_Response.product_id.toString(),
                    productImageUrl,
                    price
                )

            } else {
                // The alert cannot be cancelled and closes only through its OK button.
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.apply {
                    setTitle(getString(R.string.txt_Alert))
                    setMessage(status.status_Response.message)
                    setCancelable(false)
                    setPositiveButton(getString(R.string.txt_ok)) { dialog, _ -> dialog.dismiss() }
                }
                val alertDialog: AlertDialog = alertDialogBuilder.create()
                alertDialog.show()
            }
        }

    }

}
