/*
 * Shows the user's coupons and applies a typed or tapped code to a product that the caller
 * describes with intent extras. initViews reads the extras, shows the progress dialog and asks the
 * presenter for the coupon list; onCouponListLoaded, onApplyCouponResult and onError each dismiss
 * that dialog. A loaded list is kept in coupons so that tapping a row copies its code into the
 * input. Apply needs a non-empty code and a stored user id, and otherwise shows a toast or the
 * login dialog. On success the coupon amount, id and code go back to the caller with result code
 * 200 and the screen closes.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.coupon

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.common.ViewIds
import app.base.BaseMvpActivity
import app.network.ApiError
import app.coupon.CouponAdapter
import app.coupon.CouponPresenter
import app.coupon.CouponPresenterImpl
import app.coupon.CouponView
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import java.net.SocketException
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.CouponList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class CouponActivity : BaseMvpActivity<CouponView, CouponPresenter>(), CouponView,
  View.OnClickListener {


  override val presenter: CouponPresenter = CouponPresenterImpl()

  private lateinit var sessionManager: PrefsStore
  /**
   * Empty until the list loads; row taps index into it, so positions match the adapter built from
   * the same offers.
   */
  private var coupons: List<CouponList> = ArrayList()
  private lateinit var mAdapter: CouponAdapter
  private lateinit var loginAlertDialog: AlertDialog
  private var productId: String? = null
  private var sizeId: String? = null
  private var deliveryId: String? = null
  private var quantity: String? = null
  private lateinit var couponAmount: String
  private lateinit var couponId: String

  fun initViews() {
    productId = intent.getStringExtra("product_id")
    deliveryId = intent.getStringExtra("delivery_id")
    sizeId = intent.getStringExtra("size_id")
    // Only quantity gets a default, so it is never null when passed to applyCoupon.
    quantity = intent.getStringExtra("quantity") ?: ""
    // Without a product id the code entry area is hidden, so applying is only offered when a
    // product was given.
    if (productId == null) {
      findViewById<LinearLayout>(ViewIds.l1_coupon_code).visibility = View.GONE
    } else {
      findViewById<LinearLayout>(ViewIds.l1_coupon_code).visibility = View.VISIBLE
    }
    sessionManager = PrefsStore(this)
    // Dismissed later in whichever presenter callback arrives.
    DialogHolder.showProgress(this, true)
    presenter.loadCoupons(sessionManager.userId.toString())
    findViewById<RecyclerView>(ViewIds.recycler_coupons).layoutManager = LinearLayoutManager(this)
    // This vertical, non-reversed manager replaces the one set just above and is the one used.
    findViewById<RecyclerView>(ViewIds.recycler_coupons).layoutManager =
      LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

    findViewById<MyAppBold>(ViewIds.txt_title).text = getString(R.string.coupon)
    findViewById<RelativeLayout>(ViewIds.img_back_arrow).setOnClickListener(this)
    findViewById<MyAppBold>(ViewIds.txt_apply).setOnClickListener(this)

    findViewById<RecyclerView>(ViewIds.recycler_coupons).addOnItemTouchListener(
      RecyclerItemClickListener(this, findViewById<RecyclerView>(ViewIds.recycler_coupons), object : RecyclerItemClickListener.OnItemClickListener {

        override fun onItemClick(view: View, position: Int) {
          // Copies the tapped coupon's code into the input; it is not applied until the apply
          // button is pressed.
          findViewById<TextInputEditText>(ViewIds.coupon_codes).setText(coupons[position].couponCode)
        }

        override fun onItemLongClick(view: View?, position: Int) {}

      })
    )

  }

  /**
   * Builds a new dialog on each call and stores it in loginAlertDialog. Sign-in opens
   * LoginActivity with request code 1 and closes the dialog; the close icon only dismisses it. The
   * later setCancelable(true) calls decide its final state, so back can close it.
   */
  fun showLoginDialog() {
    val popupDialog: View = LayoutInflater.from(this).inflate(R.layout.login_alert_dailog, null)
    val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
    alertDialogBuilder.setView(popupDialog)
     loginAlertDialog = alertDialogBuilder.create()
    getLoginAlertDialog().setCancelable(false)
    getLoginAlertDialog().setCanceledOnTouchOutside(false)
    getLoginAlertDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
    popupDialog.findViewById<MyAppBold>(ViewIds.button_signin).setOnClickListener { startActivityForResult(Intent(this, LoginActivity::class.java), 1).also { getLoginAlertDialog().dismiss() } }
    popupDialog.findViewById<ImageView>(ViewIds.iv_closedialog).setOnClickListener { getLoginAlertDialog().dismiss() }
    alertDialogBuilder.setCancelable(true)
    getLoginAlertDialog().setCancelable(true)
    getLoginAlertDialog().show()
  }
  /**
   * Valid only after showLoginDialog has run, since loginAlertDialog is lateinit.
   */
  fun getLoginAlertDialog(): AlertDialog{
    return loginAlertDialog
  }


  /**
   * Checked in order: a network error shows the internet message, then an API error shows its
   * text, then a SocketException shows its message; any other throwable only dismisses progress.
   */
  override fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean) {
    DialogHolder.progressDialog.dismiss()
    if (isNetworkError) {
      showToastResource(R.string.e_inernet)
    } else if (apiError != null) {
      showToastMessage(apiError.toString())
    } else if (throwable is SocketException) {
      showToastMessage(throwable.message ?: throwable.toString())
    }
  }

  override fun onCouponListLoaded(status: StatusModel) {
    DialogHolder.progressDialog.dismiss()
    // The status is compared as text, so it must read exactly "200".
    if (status.status.toString() == "200") {
      findViewById<MyAppBold>(ViewIds.txt_no_coupons).visibility = View.GONE
      findViewById<RecyclerView>(ViewIds.recycler_coupons).visibility = View.VISIBLE
      findViewById<MyAppBold>(ViewIds.txt_coupon_available_deals).visibility = View.VISIBLE
      findViewById<MyApp>(ViewIds.txt_coupon_available_deals_desc).visibility = View.VISIBLE
      // With three offers the header gets " (3)" after the available-deals text.
      findViewById<MyAppBold>(ViewIds.txt_coupon_available_deals).text =
        getString(R.string.txt_available_deals) + " (" + status.status_Response.offers.size + ")"
      coupons = status.status_Response.offers
      mAdapter = CouponAdapter(status.status_Response.offers, this)
      findViewById<RecyclerView>(ViewIds.recycler_coupons).adapter = mAdapter
    } else {
      findViewById<MyAppBold>(ViewIds.txt_no_coupons).visibility = View.VISIBLE
      findViewById<RecyclerView>(ViewIds.recycler_coupons).visibility = View.GONE
      findViewById<MyAppBold>(ViewIds.txt_coupon_available_deals).visibility = View.GONE
      findViewById<MyApp>(ViewIds.txt_coupon_available_deals_desc).visibility = View.GONE
    }
  }
  override fun onClick(view: View?) {
    when (view!!.id) {
      R.id.img_back_arrow -> {
        onBackPressed()
      }
      R.id.txt_apply -> {
        // An empty code gives the coupon-code toast and makes no request.
        if (findViewById<TextInputEditText>(ViewIds.coupon_codes).text!!.length != 0) {
          // An empty user id is treated as not logged in and shows the login dialog instead.
          if(sessionManager.userId.toString().length != 0){
            DialogHolder.showProgress(this, true)
            // productId, deliveryId and sizeId must have come as intent extras, or the non-null
            // assertions throw here.
            presenter.applyCoupon(
              sessionManager.userToken.toString(),
              findViewById<TextInputEditText>(ViewIds.coupon_codes).text.toString(),
              productId!!,
              sessionManager.userId.toString(),
              deliveryId!!,
              sizeId!!,
              quantity!!
            )
          }else{
            showLoginDialog()
          }
        } else {
          showToastMessage(getString(R.string.e_coupon_code))
        }
      }
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_coupons)
    initViews()
  }

  /**
   * On success the message is shown as a toast, and the amount, id and entered code are sent back
   * before closing; on failure only the message is shown and the screen stays open.
   */
  override fun onApplyCouponResult(status: StatusModel) {
    DialogHolder.progressDialog.dismiss()
    if (status.status.toString() == "200") {
      showToastMessage(status.status_Response.message)
      couponAmount = status.status_Response.couponAmount
      couponId = status.status_Response.coupon_id
      val i = Intent()
      i.putExtra("couponAmount", couponAmount)
      i.putExtra("couponId", couponId)
      i.putExtra("couponCode", findViewById<TextInputEditText>(ViewIds.coupon_codes).text.toString())
      // The caller must check for 200, the plain number, because that is the result code set here.
      setResult(200, i)
      finish()
    } else {
      showToastMessage(status.status_Response.message)
    }
  }
}
