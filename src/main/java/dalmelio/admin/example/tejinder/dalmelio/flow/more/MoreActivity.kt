/*
 * Shows the "more" menu screen: a header with the signed-in user's name, email and photo or a
 * guest login prompt, a language label, a cart badge and a list of links. Setup runs once from
 * onCreate through initViews and setupUserInfoAndListeners, which send each registered row and
 * bottom-bar button to the single onClick. Most rows just start another activity, while account
 * rows first check the stored user id and otherwise raise a login dialog. Four rows and the retry
 * button ask the presenter for a CMS page behind a progress dialog. The answer arrives in
 * onCmsLoaded, which opens a web view, or in showError, which shows a toast or swaps the menu for
 * a no-internet panel.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import app.common.ViewIds
import app.base.BaseMvpActivity
import i.a.a.a.a.e.cms.CmsCallback
import i.a.a.a.a.e.cms.CmsPresenter
import i.a.a.a.a.e.cms.CmsView
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore

import java.net.SocketException
import java.util.HashMap

import dalmelio.admin.example.tejinder.dalmelio.flow.app_feedback.AppFeedbackActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.categrory.CategoryActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.country.CountySelectionActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.language.LanguageSelectionActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address.MyShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.order_history.OrderHistoryActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.profile_details.ProfileDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.recentlyviewed.RecentlyViewedActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.signup.SignupActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.tracking_id.TrackingIdActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.webview.ShowWebView
import dalmelio.admin.example.tejinder.dalmelio.flow.webview.WebviewActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.wish_list.WishListActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Acts as the presenter's callback for CMS results and as the click listener for every view it
 * registers. Views are read through findCachedView, so they are only valid after setContentView in
 * onCreate.
 */
class MoreActivity : BaseMvpActivity<CmsCallback, CmsView>() , CmsCallback, View.OnClickListener {

    /**
     * Set only by a successful CMS answer in onCmsLoaded and passed on as the "page_name" extra.
     */
    private lateinit var pageName: String
    /**
     * Created in initViews and read by every later step (onStart, onResume, onClick), which all
     * run after onCreate, so the lateinit is filled by then.
     */
    private lateinit var session: PrefsStore
    private lateinit var deviceid: String


    /**
     * The presenter behind fetchCmsPage; its results come back through onCmsLoaded or showError on
     * this activity.
     */
    override val presenter: CmsView = CmsPresenter()

    /**
     * Replaced by a new dialog on each showLoginAlert call; until the first call it is
     * uninitialized.
     */
    private lateinit var loginAlertDialog: AlertDialog
    private var pageUrl: String? = null
    private var pageDescription: String? = null

    /**
     * Throws if read before showLoginAlert has built a dialog. The dialog's own button listeners
     * are its only callers, and they can only fire after the dialog exists.
     */
    fun getLoginAlertDialog(): AlertDialog {
        return this.loginAlertDialog
    }

    /**
     * Must run after setContentView, because findCachedView would otherwise look up and cache
     * views that do not exist yet.
     */
    private fun initViews() {
        session = PrefsStore(this)
        // Reads the platform ANDROID_ID and copies it into the preferences so other screens can
        // read session.deviceId.
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.deviceId = deviceid
        (findCachedView(ViewIds.bt_more) as LinearLayout).setAlpha(1.0f)
        (findCachedView(ViewIds.image_more) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_menu_white))
        (findCachedView(ViewIds.txt_more) as MyApp).setTextColor(resources.getColor(R.color.colorPrimaryButton))
        (findCachedView(ViewIds.txt_cartcounts) as MyAppBold).text = session.cartCount
        // Listeners are attached last, after the header and bottom bar are filled.
        setupUserInfoAndListeners()
    }

    /**
     * Builds a fresh dialog on every call from the login_alert_dailog layout, with msg as its
     * text. The sign-in button starts LoginActivity for a result with request code 1, then
     * dismisses the dialog.
     */
    private fun showLoginAlert(msg: String) {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.login_alert_dailog, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        loginAlertDialog = builder.create()
        // Cancelable is turned off here and back on before show, so the final state lets Back
        // close the dialog. Touches outside it still do nothing because canceledOnTouchOutside
        // stays false.
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        // Window features have to be requested before the dialog's content is first shown, so this
        // comes before show().
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val alertText = dialogView.findViewById(ViewIds.alert_text) as MyAppBold
        alertText.setText(msg)
        (dialogView.findViewById(ViewIds.button_signin) as MyAppBold).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val login = Intent(this@MoreActivity, LoginActivity::class.java)
                startActivityForResult(login, 1)
                // Goes through getLoginAlertDialog, which reads the field at click time, so it
                // dismisses the dialog stored most recently.
                getLoginAlertDialog().dismiss()
            }
        })

        (dialogView.findViewById(ViewIds.iv_closedialog) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getLoginAlertDialog().dismiss()
            }
        })

        builder.setCancelable(true)
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()

    }

    /**
     * Fills the header from PrefsStore, picks the language label, then registers this activity as
     * click listener on each menu row and bottom-bar button. A null userId, profileImage or
     * languageSelect throws at the !! checks.
     */
    private fun setupUserInfoAndListeners() {
        // An empty user id counts as a guest: the email slot becomes a login prompt and the
        // sign-up link is shown.
        if (session.userId!!.isEmpty()) {
            (findCachedView(ViewIds.txt_email) as MyAppBold).text = (getString(R.string.nav_login))
            (findCachedView (ViewIds.txt_nav_signup) as MyAppBold).visibility = View.VISIBLE
            (findCachedView(ViewIds.txt_name)  as MyAppBold).text = (getString(R.string.welcome))
            ((findCachedView(ViewIds.txt_name)  as MyAppBold).text as String).toString()[0]
            // The photo is loaded only when a URL is stored, with ic_user shown while it loads.
            if (session.profileImage!!.isNotEmpty()) {
                Picasso.with(this)
                    .load(session.profileImage)
                    .placeholder(R.drawable.ic_user)
                    .into(findCachedView(ViewIds.img_user) as CircleImageView)
            }
        } else {
            (findCachedView(ViewIds.txt_name) as MyAppBold).text = session.name.toString().replace("Null", "")
            (findCachedView(ViewIds.txt_email)  as MyAppBold).text = session.email
            (findCachedView(ViewIds.txt_nav_signup) as MyAppBold).visibility = View.GONE
            // Here the photo is only loaded when a name is stored; a signed-in user with an empty
            // name keeps whatever image the view already had.
            if (session.name.toString().isNotEmpty()) {
                session.name.toString()[0]
                if (session.profileImage!!.isNotEmpty()) {
                    Picasso.with(this)
                        .load(session.profileImage).placeholder(R.drawable.ic_user)
                        .into(findCachedView(ViewIds.img_user) as CircleImageView)
                }
            }
        }
        // "en" is tested first, so a value containing both markers reads as English. Any value
        // matching neither is shown as English and rewritten to "en" in the preferences.
        if (session.languageSelect!!.contains("en")
        ) {
            (findCachedView(ViewIds.txt_nav_select_lang) as MyAppBold).text = (getString(R.string.english))
        } else if (session.languageSelect!!.contains("مع")
        ) {
            (findCachedView(ViewIds.txt_nav_select_lang) as MyAppBold).text = (getString(R.string.arabic))
        } else {
            (findCachedView(ViewIds.txt_nav_select_lang) as MyAppBold).text = (getString(R.string.english))
            // Saving the fallback means later screens reading languageSelect see "en" instead of
            // the unknown value.
            session.languageSelect = ("en")
        }

        (findCachedView(ViewIds.txt_email) as MyAppBold).setOnClickListener(this)
        (findCachedView(ViewIds.txt_nav_signup) as MyAppBold).setOnClickListener(this)
        (findCachedView(ViewIds.lin_myaccount) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_addressbook) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_wish_list) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_my_orders) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_tracking_order) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_tracently_view) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_about_us) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_privacy_policy) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_contactus) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_change_country) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_change_language) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_coupons) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.txt_nav_select_lang) as MyAppBold).setOnClickListener(this)
        (findCachedView(ViewIds.lin_rateus) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.lin_faq) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.card_view_app_feedback) as LinearLayout).setOnClickListener(this)

        (findCachedView(ViewIds.bt_home) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.bt_categories) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.bt_search) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.bt_cart) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.retry) as MyAppBold).setOnClickListener(this)
    }

    /**
     * Dismisses the progress dialog opened by onClick, then picks one outcome in order. A network
     * error shows the no-internet panel with no_internet text, an ApiError becomes a toast, a
     * SocketException shows the panel with e_internet text, and anything else becomes a toast.
     */
    override fun showError(
        throwable: Throwable,
        errorModel: ApiError?,
        isNetworkError: Boolean
    ) {
        // Every CMS request shows this dialog first, so each error path has to close it.
        DialogHolder.progressDialog.dismiss()
        // This is tested before the SocketException case, so a socket failure flagged as a network
        // error gets the no_internet text.
        if (isNetworkError) {
            (findCachedView(ViewIds.layout_main_more_items) as ConstraintLayout).visibility = View.GONE
            findCachedView(ViewIds.more_items_no_internet)!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.txt_product_2) as MyAppBold).text = getString(R.string.no_internet)
        } else if (errorModel != null) {
            // Shows the ApiError's toString() as it is.
            showToastMessage(errorModel.toString())
        } else if (throwable is SocketException) {
            (findCachedView(ViewIds.layout_main_more_items) as ConstraintLayout).visibility = View.GONE
            findCachedView(ViewIds.more_items_no_internet)!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.txt_product_2) as MyAppBold).text = getString(R.string.e_internet)
        } else {
            // A throwable without a message is shown by its name.
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }

    /**
     * Acts only on a status whose text is "200"; any other status, or null, just clears the
     * progress dialog and brings the menu back.
     */
    override fun onCmsLoaded(status: StatusModel?) {
        // Closes the progress dialog opened for the request, whatever the status.
        DialogHolder.progressDialog.dismiss()
        // An answer means the network is back, so the menu replaces the no-internet panel.
        (findCachedView(ViewIds.layout_main_more_items) as ConstraintLayout).visibility = View.VISIBLE
        findCachedView(ViewIds.more_items_no_internet)!!.visibility = View.GONE
        if (status != null) {
            // Comparing toString() with "200" matches both a numeric 200 and the string "200".
            if ((status.status.toString() == "200")
            ) {
                // Reads only the first cms_info entry, so a "200" answer is expected to carry at
                // least one; an empty list would throw here.
                pageUrl = status.status_Response.cms_info[0].page_url
                pageDescription = status.status_Response.cms_info[0].page_description
                pageName = status.status_Response.cms_info[0].page_name
                // A non-empty description is shown by WebviewActivity as content. Otherwise
                // ShowWebView loads page_url, which may be null.
                if (!TextUtils.isEmpty(pageDescription)) {
                    val intent = Intent(this, WebviewActivity::class.java)
                    intent.putExtra("description", pageDescription)
                    intent.putExtra("page_name", pageName)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, ShowWebView::class.java)
                    intent.putExtra("page_url", pageUrl)
                    intent.putExtra("page_name", pageName)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; a null view or an unknown id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lin_myaccount -> {
                // TextUtils.isEmpty treats both null and "" as signed out, so either case raises
                // the login dialog instead of opening the profile.
                if (!TextUtils.isEmpty(session.userId)) {
                    startActivity(Intent(this, ProfileDetailsActivity::class.java))
                } else {
                    showLoginAlert(getString(R.string.alert_account))
                }
            }

            // The bottom-bar buttons open their screens unconditionally, stacking a new activity
            // on each tap.
            R.id.bt_home -> {
                startActivity(Intent(this, DashboardActivity::class.java))
            }

            R.id.bt_categories -> {
                startActivity(Intent(this, CategoryActivity::class.java))
            }

            R.id.bt_search -> {
                startActivity(Intent(this, DealsActivity::class.java))
            }

            R.id.bt_cart -> {
                startActivity(Intent(this, CartActivity::class.java))
            }

            R.id.lin_addressbook -> {
                if (!TextUtils.isEmpty(session.userId)) {
                    startActivity(Intent(this, MyShippingAddressActivity::class.java))

                } else {
                    showLoginAlert(getString(R.string.alert_account))
                }
            }

            R.id.lin_wish_list -> {
                if (!TextUtils.isEmpty(session.userId)) {
                    startActivity(Intent(this, WishListActivity::class.java))
                } else {
                    showLoginAlert(getString(R.string.alert_account))
                }
            }

            R.id.lin_my_orders -> {
                if (!TextUtils.isEmpty(session.userId)) {
                    startActivity(Intent(this, OrderHistoryActivity::class.java))

                } else {
                    showLoginAlert(getString(R.string.alert_account))
                }
            }

            // Tracking and recently viewed need no sign-in.
            R.id.lin_tracking_order -> {
                startActivity(Intent(this, TrackingIdActivity::class.java))
            }

            R.id.lin_tracently_view -> {
                startActivity(Intent(this, RecentlyViewedActivity::class.java))
            }

            R.id.lin_about_us -> {
                // Progress is shown before the request, and onCmsLoaded or showError dismisses it.
                // The second argument names which CMS page to fetch.
                DialogHolder.showProgressDialog(this, true)
                presenter.fetchCmsPage(session.userToken.toString() ,"about us")

            }

            R.id.lin_privacy_policy -> {
                DialogHolder.showProgressDialog(this, true)
                presenter.fetchCmsPage(session.userToken.toString(),"privacy policy")
            }

            R.id.lin_faq -> {
                DialogHolder.showProgressDialog(this, true)
                presenter.fetchCmsPage(session.userToken.toString(), "faq")
            }

            R.id.lin_contactus -> {
                DialogHolder.showProgressDialog(this, true)
                presenter.fetchCmsPage(session.userToken.toString(), "contact us")
            }

            R.id.card_view_app_feedback -> {
                startActivity(Intent(this, AppFeedbackActivity::class.java))
            }

            R.id.txt_nav_select_lang -> {
                startActivity(Intent(this, LanguageSelectionActivity::class.java))
            }

            R.id.lin_change_country -> {
                startActivity(Intent(this, CountySelectionActivity::class.java))
            }

            R.id.lin_change_language -> {
                startActivity(Intent(this, LanguageSelectionActivity::class.java))
            }

            R.id.lin_coupons -> {
                // Unlike the other account rows, this one tests the length of userId.toString()
                // instead of TextUtils.isEmpty.
                if (session.userId.toString().length > 0) {
                    startActivity(Intent(this, CouponActivity::class.java))
                } else {
                    showLoginAlert(getString(R.string.alert_coupon))
                }
            }

            // Builds the store listing URL from this app's package name, e.g. package "com.x"
            // gives "...details?hl=en&id=com.x".
            R.id.lin_rateus -> {
                val uri = Uri.parse(
                    "https://play.google.com/store/apps/details?hl=en&id="
                            + packageName
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                // NEW_DOCUMENT together with MULTIPLE_TASK opens the listing in its own task, so
                // Back and the recents list treat it apart from this app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                // If no activity can handle the flagged intent, the fallback starts the same URI
                // again without the flags.
                try {
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/apps/details?hl=en&id="
                                        + packageName
                            )
                        )
                    )
                }
            }

            R.id.txt_nav_signup -> {
                val signIntent = Intent(this, SignupActivity::class.java)
                // Both the sign-up and login links pass "from_splash" = true to the screen they
                // open.
                signIntent.putExtra("from_splash", true)
                startActivity(signIntent)
            }

            R.id.txt_email -> {
                // The email slot is only tappable as a login prompt for guests; for signed-in
                // users the tap does nothing.
                if (session.userId!!.isEmpty()) {
                    val login = Intent(this, LoginActivity::class.java)
                    login.putExtra("from_splash", true)
                    startActivity(login)
                }
            }

            // Retry re-requests the "about us" page; its answer brings the list back after the
            // no-internet panel.
            R.id.retry -> {
                // Any CMS request serves as the connectivity retry; a successful answer makes
                // onCmsLoaded show the menu again and open the "about us" page.
                DialogHolder.showProgressDialog(this, true)
                presenter.fetchCmsPage(session.userToken.toString(), "about us")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, whose findCachedView calls need the inflated
        // views.
        setContentView(R.layout.activity_more)
        initViews()
    }

    /**
     * Refreshes the header whenever the screen returns, e.g. after LoginActivity, so a sign-in or
     * sign-out made elsewhere shows up. Unlike setupUserInfoAndListeners, it does not touch the
     * language label.
     */
    override fun onResume() {
        super.onResume()
        if (session.userId!!.isEmpty()) {
            (findCachedView(ViewIds.txt_email) as MyAppBold).text = (getString(R.string.nav_login))
            (findCachedView (ViewIds.txt_nav_signup) as MyAppBold).visibility = (View.VISIBLE)
            (findCachedView(ViewIds.txt_name) as MyAppBold).text = (getString(R.string.welcome))
            ((findCachedView(ViewIds.txt_name)  as MyAppBold).text as String).toString()[0]
            if (session.profileImage!!.isNotEmpty()) {
                Picasso.with(this)
                    .load(session.profileImage)
                    .placeholder(R.drawable.ic_user)
                    .into(findCachedView(ViewIds.img_user) as CircleImageView)
            }
        } else {
            (findCachedView(ViewIds.txt_name) as MyAppBold).text = session.name.toString().replace("Null","")
            (findCachedView(ViewIds.txt_email)  as MyAppBold).text = session.email
            (findCachedView(ViewIds.txt_nav_signup) as MyAppBold).visibility = View.GONE
            // Unlike setup, the photo logic here does not depend on the name being non-empty.
            if (session.name.toString().isNotEmpty()) {
                session.name.toString()[0]
            }
            (findCachedView(ViewIds.txt_cartcounts) as MyAppBold).text = session.cartCount
            // For a signed-in user with no stored URL, the local ic_user drawable is loaded, which
            // replaces a photo left over from an earlier account.
            if (session.profileImage!!.isNotEmpty()) {
                Picasso.with(this)
                    .load(session.profileImage)
                    .placeholder(R.drawable.ic_user)
                    .into(findCachedView(ViewIds.img_user) as CircleImageView)
            } else {
                Picasso.with(this)
                    .load(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user)
                    .into(findCachedView(ViewIds.img_user) as CircleImageView)
            }
        }

    }

    /**
     * Runs on every start, including returns from the cart, so the badge shows the stored count
     * before onResume runs.
     */
    override fun onStart() {
        super.onStart()
        (findCachedView(ViewIds.txt_cartcounts) as MyAppBold).text = session.cartCount
    }

    /**
     * Created on first lookup and kept for the life of the activity, keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Returns the cached view for resId, or looks it up with findViewById and stores the result. A
     * null result is stored too, but the ?: on the next call sees null and searches again, so a
     * missing view is never kept as permanent.
     */
    fun findCachedView(resId: Int): View?{
        viewCache = viewCache ?: HashMap<Int, View?>()
        var view = viewCache!![resId]
        view = view ?: findViewById(resId)
        viewCache!![resId] = view
        return view
    }


}
