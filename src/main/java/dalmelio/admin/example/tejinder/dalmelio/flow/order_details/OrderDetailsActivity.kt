/*
 * Displays one order's status, prices, address and product in an MVP activity that sends requests
 * through OrderStatusPresenter and receives the replies on the OrderStatusView callbacks it
 * implements. setupViews reads trackid or transaction_id from the launching intent and requests
 * the settings. It then requests the order by one of those two ids while a shared progress dialog
 * is up. Each load callback swaps the no-internet view for the main layout and fills the labels,
 * prices and a four-step progress bar. It also keeps ids in fields and in PrefsStore for later
 * clicks. A single onClick routes the clicks: cancel and invoice need orderId from the transaction
 * load, help dials the settings number, and image or slider taps open ProductDetailsActivity for
 * the product id stored in the session.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.order_details

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import app.base.BaseMvpActivity
import app.network.ApiError
import app.orderdetails.OrderDetailsAdapter
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener

import i.a.a.a.a.orderstatus.OrderStatusPresenter
import i.a.a.a.a.orderstatus.OrderStatusPresenterImpl
import i.a.a.a.a.orderstatus.OrderStatusView

import kotlinx.android.synthetic.main.activity_order_details.*

import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.model.ProductInfo
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.ViewOrderList

/**
 * Shows one order in one of two modes. A non-empty trackId loads multi-product details into the
 * slider through onDetailsLoaded. Otherwise transactionId loads a single product image through
 * onTransactionOrderLoaded. Both callbacks fill the same views.
 */
class OrderDetailsActivity : BaseMvpActivity<OrderStatusView, OrderStatusPresenter>(), OrderStatusView, View.OnClickListener {

    /**
     * Taken from the intent extra trackid and null when the extra is absent. A non-empty value
     * selects the multi-product mode, and retry reads it again.
     */
    var trackId: String?=null
    /**
     * Taken from the intent extra transaction_id and null when absent. It is used when trackId is
     * null or empty, and again by retry.
     */
    var transactionId: String? = null
    /**
     * Replaced on each successful transaction load. Only index 0 is ever read, for the order id,
     * product id, title, image and status step.
     */
    var orderHistory: MutableList<ViewOrderList> = mutableListOf()
    /**
     * Assigned only by onSettingsLoaded on a 200 response. The help handler checks isInitialized
     * before reading it, because reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callCenterNumber: String
    /**
     * Replaced in onDetailsLoaded, and the same list object is handed to OrderDetailsAdapter.
     * Slider position n therefore maps to element n here. It stays empty in transaction mode,
     * where the slider is hidden.
     */
    private var productInfoList: MutableList<ProductInfo> = mutableListOf()
    /**
     * Assigned only in onTransactionOrderLoaded, from the first orderHistory entry. The txt_cancel
     * and rel_email_invoice handlers read it, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderId: String

    /**
     * Created with the activity, before onCreate. Its results arrive through the OrderStatusView
     * methods overridden below.
     */
    override val presenter: OrderStatusPresenter = OrderStatusPresenterImpl()

    private lateinit var session: PrefsStore

    /**
     * setContentView must come before setupViews, because the synthetic view properties used there
     * resolve against the inflated activity_order_details layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_order_details)
        setupViews()
    }

    /**
     * Returns the field itself, not a copy, so the click listener always sees the list from the
     * latest onDetailsLoaded.
     */
    fun getProductInfoList(): MutableList<ProductInfo> {
        return productInfoList
    }

    /**
     * Reads the ids, configures the slider, starts the network requests and attaches every click
     * handler. The views it touches exist only after setContentView in onCreate.
     */
    private fun setupViews() {

        // Created before any request, because fetchOrderByTransaction and every click handler read
        // tokens and ids from it.
        session = PrefsStore(this)

        val orderIntent: Intent = this.intent
        trackId = orderIntent.getStringExtra("trackid")
        transactionId = orderIntent.getStringExtra("transaction_id")

        txt_title.text = getString(R.string.txt_order_details)

        recycler_slider.layoutManager = LinearLayoutManager(this)
        // Replaces the manager assigned on the line above, so the slider lays its items out in a
        // horizontal row.
        recycler_slider.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Requested in both modes. Its reply is the only source of callCenterNumber, which the
        // help button reads.
        presenter.fetchSettings()

        // TextUtils.isEmpty is true for both null and "", so a missing or blank trackid extra
        // falls through to the transaction branch.
        if (!TextUtils.isEmpty(trackId)) {
            // Both onSettingsLoaded and the details callback dismiss this one shared progress
            // dialog.
            DialogHolder.show(this, true)
            presenter.fetchOrderDetails(trackId)
            // orderId is never set in this mode, so the invoice and cancel rows, which read it,
            // are hidden here.
            rel_email_invoice.visibility = View.GONE
            lin_cancel.visibility = View.GONE
        } else {
            DialogHolder.show(this, true)
            // Unlike the track branch, this request carries the user token from the session along
            // with the transaction id.
            presenter.fetchOrderByTransaction(session.getUserToken().toString(),transactionId)
            rel_email_invoice.visibility = View.VISIBLE
            // Shown only in this mode, where onTransactionOrderLoaded supplies the orderId these
            // rows need.
            lin_cancel.visibility = View.VISIBLE
        }

        // Taps on slider rows open the product page. The tapped item's product_id is stored in the
        // session, because ProductDetailsActivity receives no extras.
        recycler_slider.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_slider, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                // Position indexes productInfoList, which matches the adapter's data because both
                // hold the same list object.
                session.productId = getProductInfoList()[position].product_id
                startActivity(Intent(this@OrderDetailsActivity, ProductDetailsActivity::class.java))
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))

        // All six views share the onClick below, which dispatches on the view id.
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)
        image_view_order.setOnClickListener(this)
        txt_cancel.setOnClickListener(this)
        txt_needhelp.setOnClickListener(this)
        rel_email_invoice.setOnClickListener(this)
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_header -> this.onBackPressed()
            // No extras are passed. The product comes from session.productId, which
            // onTransactionOrderLoaded sets.
            R.id.image_view_order -> startActivity(Intent(this, ProductDetailsActivity::class.java))
            // The two ids are checked independently. With trackId "T1" and transactionId null, the
            // details request runs and an er_trackid toast also appears. With both ids set, both
            // requests run under one progress dialog.
            R.id.retry ->{
                DialogHolder.show(this, true)
                if (!TextUtils.isEmpty(trackId)) {
                    presenter.fetchOrderDetails(trackId)
                } else {
                    showToastMessage(getString(R.string.er_trackid))
                }

                if (!TextUtils.isEmpty(transactionId)) {
                    presenter.fetchOrderByTransaction(session.getUserToken().toString(),transactionId)
                } else {
                    showToastMessage(getString(R.string.er_trackid))
                }
            }

            // The reply arrives in onOrderCancelled, which dismisses the dialog and toasts the
            // server message.
            R.id.txt_cancel -> {
                DialogHolder.show(this, true)
                presenter.cancelOrder(
                        session.getUserToken().toString(),
                        session.getDeviceId().toString(),
                        session.getFcmToken().toString(),
                        session.getUserId().toString(),
                        orderId
                        )
            }


            R.id.txt_needhelp -> {

                // Fall back to a default number when the settings have not provided one
                if(!::callCenterNumber.isInitialized || callCenterNumber.isEmpty()){
                    callCenterNumber = "+974-40000000"
                }

                // ACTION_DIAL opens the dialer with the number filled in and places no call, so it
                // needs no call permission.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$callCenterNumber")
                startActivity(intent)
            }

            // The reply arrives in onInvoiceEmailed. orderId must already be set by a transaction
            // load.
            R.id.rel_email_invoice -> {
                DialogHolder.show(this, true)

                presenter.emailInvoice(
                        session.getUserToken().toString(),
                        orderId,
                        session.getUserId().toString()
                )
            }
        }
    }

    /**
     * Unlike onLoadFailure, this leaves the current layout in place. It only closes the progress
     * dialog and shows a toast, regardless of the error kind.
     */
    override fun onActionFailure(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean) {

        DialogHolder.progressDialog.dismiss()
        showToastMessage(getString(R.string.no_internet))
    }

    /**
     * Replaces the main layout with the no-internet view. The next successful load callback swaps
     * the two back.
     */
    override fun onLoadFailure(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean) {
        DialogHolder.progressDialog.dismiss()
        no_internet_order_details.visibility =  View.VISIBLE

        layout_main_order_details.visibility =  View.GONE


        showToastMessage(getString(R.string.no_internet))
    }

    /**
     * Fills the multi-product view from a trackId reply. The layout swap and dialog dismissal
     * happen even for a null model, in which case nothing else changes.
     */
    override fun onDetailsLoaded(orderDetailsModel: StatusModel?) {

        no_internet_order_details.visibility =  View.GONE

        layout_main_order_details.visibility =  View.VISIBLE

        DialogHolder.progressDialog.dismiss()

        if(orderDetailsModel != null){

            // Comparing the string form matches a status of 200, whether that value is held as a
            // number or as text.
            if (orderDetailsModel.status.toString() == "200") {

                txt_cancel!!.visibility = View.VISIBLE
                scrollview_order_details!!.visibility = View.VISIBLE
                // This mode shows the product slider and hides the single product image used by
                // the transaction mode.
                image_view_order.visibility = View.GONE
                recycler_slider!!.visibility = View.VISIBLE

                // The !! throws if the reply has no product_info. The new list becomes the source
                // for both the adapter and the click listener.
                productInfoList = orderDetailsModel.status_Response.product_info!!.toMutableList()

                recycler_slider!!.adapter = OrderDetailsAdapter(productInfoList, this)
                // The text is the localized label, then " #", then the order id. For example,
                // order_id 1052 ends with " #1052".
                txt_order_id.text = getString(R.string.txt_order_id) + " #" + orderDetailsModel.status_Response.order_id
                txt_name_order_details.text = orderDetailsModel.status_Response.customer_name
                txt_subtotal.text = session.currency + " " + orderDetailsModel.status_Response.price_info.sub_total.toString()

                // A null fee hides the fee row and its label. The text assigned just below then
                // lands on hidden views.
                if (orderDetailsModel.status_Response.price_info.convenience_fee == null) {
                    txt_shippingfree.visibility = View.GONE
                    lable_shippingfree.visibility = View.GONE
                } else {
                    txt_shippingfree.visibility = View.VISIBLE
                    lable_shippingfree.visibility = View.VISIBLE
                }

                // A fee of exactly "0" shows the free string. Any other value, including "0.00",
                // is shown with the currency prefix.
                if (orderDetailsModel.status_Response.price_info.convenience_fee == "0") {
                    txt_shippingfree.text = getString(R.string.free)
                } else {
                    txt_shippingfree.text = session.currency + " " + orderDetailsModel.status_Response.price_info.convenience_fee
                }

                txt_grandtotal.text = session.currency + " " + orderDetailsModel.status_Response.price_info.total_amount.toString()

                // Mark every progress step the delivery status has reached
                if (orderDetailsModel.status_Response.delivery_stat_id == "0") {
                    // Steps are only switched on here and never back off, so after a retry an
                    // earlier higher status stays drawn. Status ids "0" and "1" both tick only the
                    // pending step.
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                } else if (orderDetailsModel.status_Response.delivery_stat_id == "1") {
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                } else if (orderDetailsModel.status_Response.delivery_stat_id == "2") {
                    // Status ids "2" and "3" add the shipping step and turn the first connector
                    // dot green.
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                } else if (orderDetailsModel.status_Response.delivery_stat_id == "3") {
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                } else if (orderDetailsModel.status_Response.delivery_stat_id == "4") {
                    // Status id "4" adds the arriving step and the second dot, giving three ticks
                    // and two green dots.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)

                } else if (orderDetailsModel.status_Response.delivery_stat_id == "5") {
                    // Status id "5" ticks all four steps and turns all three dots green.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot3.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_deliver.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)
                    txt_deliver.text = getString(R.string.txt_tick)

                } else if (orderDetailsModel.status_Response.delivery_stat_id == "6") {
                    // Status id "6" draws the same full bar as "5", relabels the last step as
                    // cancelled, and hides the cancel button shown earlier in this method.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot3.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_deliver.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)
                    txt_deliver.text = getString(R.string.txt_tick)

                    txt_order_delivered.text = getString(R.string.txt_cancelled)

                    txt_cancel!!.visibility = View.GONE


                } else if (orderDetailsModel.status_Response.delivery_stat_id == "7") {
                    // Status id "7" draws the full bar with the hold label and leaves the cancel
                    // button visible. Any id outside "0" to "7" leaves the bar as it was.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot3.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_deliver.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)
                    txt_deliver.text = getString(R.string.txt_tick)

                    txt_order_delivered.text = getString(R.string.txt_hold)

                }
                // The address is set after the status ladder, whatever the status id.
                txt_address.text = orderDetailsModel.status_Response.shipping_address
            } else {
                // A non-200 reply hides the details and shows the server's message. Because
                // setCancelable is false, only the OK button closes the alert.
                scrollview_order_details!!.visibility = View.GONE
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(orderDetailsModel.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok)) { dialog, _ -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * The !! throws on a null reply. On 200 the number comes from the first settings entry, so an
     * empty settings list throws.
     */
    override fun onSettingsLoaded(settingsModel: StatusModel?) {
        // This shares the progress dialog with the order load, so whichever reply arrives first
        // closes it while the other request may still be running.
        DialogHolder.progressDialog.dismiss()
        if(settingsModel!!.status.toString() == "200"){
            callCenterNumber = settingsModel.status_Response.settings[0].customer_care_number
        } else {
            showToastMessage(settingsModel.status_Response.message)
        }
    }

    /**
     * Both statuses show the server's message as a toast. Only the text tells success from
     * failure.
     */
    override fun onInvoiceEmailed(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        if(response.status.toString() == "200"){
            showToastMessage(response.status_Response.message)
        }else {
            showToastMessage(response.status_Response.message)
        }
    }

    /**
     * Both statuses toast the server message. The views are not refreshed after a cancel.
     */
    override fun onOrderCancelled(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        if(response.status.toString() == "200"){
            showToastMessage(response.status_Response.message)
        }else {
            showToastMessage(response.status_Response.message)
        }
    }

    /**
     * Fills the single-product view from a transaction reply, always reading the first
     * orderHistory entry. As in onDetailsLoaded, a null model only swaps the layout and closes the
     * dialog.
     */
    override fun onTransactionOrderLoaded(model: StatusModel?) {

        no_internet_order_details.visibility =  View.GONE

        layout_main_order_details.visibility =  View.VISIBLE

        DialogHolder.progressDialog.dismiss()

        if(model != null){

            if (model.status == 200) {

                txt_cancel!!.visibility = View.VISIBLE
                scrollview_order_details!!.visibility = View.VISIBLE


                orderHistory = ArrayList()
                // The !! operators throw if status_Response or orderHistory is null, and the [0]
                // reads below throw on an empty list.
                orderHistory = model.status_Response!!.orderHistory!!.toMutableList()

                // This is the only assignment of orderId. The cancel and invoice handlers send it.
                orderId =model.status_Response.orderHistory!![0].order_id!!
                txt_order_id.text = getString(R.string.txt_order_id) + " #" + orderHistory[0]!!.order_id

                // Stored for the image_view_order click, which opens ProductDetailsActivity
                // without extras.
                session.productId =    model.status_Response.orderHistory!![0].prod_id

                txt_order_details.visibility = View.VISIBLE
                txt_order_details.text = model.status_Response.orderHistory!![0].product_title
                // Hides the slider and shows the single image, the reverse of onDetailsLoaded.
                recycler_slider!!.visibility = View.GONE
                image_view_order.visibility = View.VISIBLE

                // Picasso fetches pro_image_path asynchronously and sets it on image_view_order
                // when the image is ready.
                Picasso
                        .with(this)
                        .load(orderHistory[0]!!.pro_image_path)
                        .into(image_view_order)


                txt_name_order_details.text = model.status_Response.shiperName
                txt_address.text = model.status_Response.shippingAddress
                // Prices come from the first priceDetails entry: subtotal from total_amount, fee
                // from delivery_fee and grand total from grand_total. Unlike the other mode, the
                // fee is always shown with the currency prefix and its row's visibility is not
                // changed.
                txt_subtotal.text = session.currency + " " + model.status_Response.priceDetails[0]!!.total_amount.toString()
                txt_shippingfree.text = session.currency + " " + model.status_Response.priceDetails[0]!!.delivery_fee
                txt_grandtotal.text = session.currency + " " + model.status_Response.priceDetails[0]!!.grand_total.toString()


                // Mark every progress step the order status has reached
                if (orderHistory[0]!!.order_stat_id == "0") {
                    // This is the same step ladder as in onDetailsLoaded, keyed on the first
                    // entry's order_stat_id. For example, "3" ticks pending and shipping and turns
                    // the first dot green. Ids "0" and "1" tick only pending.
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)

                    txt_pending.text = getString(R.string.txt_tick)
                } else if (orderHistory[0]!!.order_stat_id == "1") {
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)

                    txt_pending.text = getString(R.string.txt_tick)
                } else if (orderHistory[0]!!.order_stat_id == "2") {
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                } else if (orderHistory[0]!!.order_stat_id == "3") {
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                } else if (orderHistory[0]!!.order_stat_id == "4") {
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)

                } else if (orderHistory[0]!!.order_stat_id == "5") {
                    // Status id "5" completes all four steps and all three dots.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot3.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_deliver.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)
                    txt_deliver.text = getString(R.string.txt_tick)

                } else if (orderHistory[0]!!.order_stat_id == "6") {
                    // Status id "6" shows the full bar relabeled as cancelled and hides the cancel
                    // button.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot3.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_deliver.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)
                    txt_deliver.text = getString(R.string.txt_tick)

                    txt_order_delivered.text = getString(R.string.txt_cancelled)

                    txt_cancel!!.visibility = View.GONE


                } else if (orderHistory[0]!!.order_stat_id == "7") {
                    // Status id "7" shows the full bar with the hold label. Unlisted ids leave the
                    // bar unchanged.
                    view_order_approve_dot1.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot2.setBackgroundColor(resources.getColor(R.color.green))
                    view_order_approve_dot3.setBackgroundColor(resources.getColor(R.color.green))
                    txt_pending.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_shipping.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_arriving.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_deliver.background = resources.getDrawable(R.drawable.order_approve_background)
                    txt_pending.text = getString(R.string.txt_tick)
                    txt_shipping.text = getString(R.string.txt_tick)
                    txt_arriving.text = getString(R.string.txt_tick)
                    txt_deliver.text = getString(R.string.txt_tick)

                    txt_order_delivered.text = getString(R.string.txt_hold)

                }
            } else {
                // A non-200 reply hides the details and shows the server message in an alert that
                // only OK closes. The !! throws if status_Response is null.
                scrollview_order_details!!.visibility = View.GONE
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(model.status_Response!!.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok)) { dialog, _ -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            }
        }
    }
}
