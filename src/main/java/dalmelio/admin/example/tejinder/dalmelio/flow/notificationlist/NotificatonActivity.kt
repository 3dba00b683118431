/*
 * Shows the signed-in user's notifications and opens the screen each one points to. On creation,
 * initViews stores the device id, sets up the list and asks the presenter for notifications. The
 * answer arrives in showNotifications, or in showError if the request fails, and either one
 * dismisses the progress dialog. A tapped row sends that row's link through the presenter, and
 * showLinkResponse picks a product, category, store or fallback listing screen from the reply. The
 * retry button repeats the load, or shows a sign-in dialog when no user id is stored.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import app.base.BaseMvpActivity
import app.notification.NotificationAdapter
import app.notification.NotificationPresenter
import app.notification.NotificationPresenterImpl
import app.notification.NotificationView
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_notification_list.*
import kotlinx.android.synthetic.main.login_alert_dailog.view.*
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.model.NotificationList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Lists the notifications the shop returns for this device and user. Tapping a row resolves its link on
 * the server and opens the matching product or listing screen.
 */
class NotificatonActivity : BaseMvpActivity<NotificationView, NotificationPresenter>(), NotificationView, View.OnClickListener {
    /**
     * The requests go out through this presenter, and the NotificationView overrides below are the
     * methods that take the results.
     */
    override val presenter: NotificationPresenter = NotificationPresenterImpl()

    /**
     * It is assigned in initViews, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: PrefsStore
    lateinit var deviceid: String

    /**
     * Assigned only after a status 200 reply in showNotifications.
     */
    lateinit var notificationListAdapter: NotificationAdapter
    /**
     * Must run after setContentView, because the synthetic view properties used here refer to
     * views in activity_notification_list.
     */
    fun initViews() {
        session = PrefsStore(this)
        // The ANDROID_ID is stored in the session before loadNotifications runs. The retry button
        // reuses the same value.
        deviceid = Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceid)
        txt_title.text = getString(R.string.txt_notification)
        recycler_notification_list.layoutManager = LinearLayoutManager(this)
        // This replaces the manager set on the line above. The list is vertical and not reversed.
        recycler_notification_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Dismissed in either showNotifications or showError, so every outcome of the request
        // must reach one of them.
        DialogHolder.showProgress(this, true)
        // The notifications arrive in the response to this call.
        presenter.loadNotifications(session.userToken.toString(), deviceid, "2", session.fcmToken.toString(), session.userId.toString())
        // The position indexes notifications, which showNotifications fills with the same list it
        // gives the adapter, so each row maps to its own entry.
        recycler_notification_list.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_notification_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The server's answer for this link is handled in showLinkResponse.
                presenter.sendLink(session.userToken.toString(), notifications[position].link)
            }

            // Long presses are ignored.
            override fun onItemLongClick(view: View?, position: Int) {

            }
        }
        ))
        // Both views share onClick, which tells them apart by id.
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)
    }

    /**
     * Starts empty. Each status 200 reply replaces the whole list instead of adding to it.
     */
    var notifications: ArrayList<NotificationList> = ArrayList()
    /**
     * The main layout is shown and the offline panel hidden before the status is checked, so a
     * successful retry after a network error brings the list back.
     */
    override fun showNotifications(model: StatusModel) {
        notification_list_no_internet.visibility = View.GONE
        layout_main_notification_list.visibility = View.VISIBLE
        DialogHolder.getProgressDialog().dismiss()
        if (model != null) {
            if (model.status == 200) {
                txt_no_notification.visibility = View.GONE
                recycler_notification_list.visibility = View.VISIBLE
                // The click listener reads from this field, so it must point to the same list the
                // adapter shows.
                notifications = model.status_Response.notification as ArrayList<NotificationList>
                notificationListAdapter = NotificationAdapter(model.status_Response.notification, this)
                recycler_notification_list.adapter = notificationListAdapter
            } else {
                // Any other status shows the empty-state text. The notifications field keeps
                // whatever an earlier 200 reply put there.
                txt_no_notification.visibility = View.VISIBLE
                recycler_notification_list.visibility = View.GONE
            }
        }
    }

    /**
     * Replaced on every showLoginAlertDialog call, so the button listeners always dismiss the
     * dialog that is showing.
     */
    lateinit var loginAlertDialog: AlertDialog
    /**
     * Builds and shows a new sign-in prompt each time onClick finds no stored user id.
     */
    fun showLoginAlertDialog() {
        val alertLayout = LayoutInflater.from(this).inflate(R.layout.login_alert_dailog, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(alertLayout)
        loginAlertDialog = builder.create()
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertLayout.button_signin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // LoginActivity is started for a result with request code 1, and the prompt closes
                // at the same time.
                startActivityForResult(Intent(this@NotificatonActivity, LoginActivity::class.java), 1)
                loginAlertDialog.dismiss()
            }

        })
        alertLayout.iv_closedialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                loginAlertDialog.dismiss()
            }
        })
        // The builder has already been used by create, so this call does not change the dialog.
        // The dialog's own setCancelable(true) on the next line overrides the earlier false, so
        // the back key closes the dialog. Touches outside it still do nothing because of
        // setCanceledOnTouchOutside(false).
        builder.setCancelable(true)
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()
    }

    /**
     * Handles three failure cases. A network error shows the offline panel with no_internet. An
     * ApiError is shown as a toast. A SocketException with no ApiError shows the same panel with
     * e_internet text. Any other failure is toasted with its message, or with its toString when
     * the message is null.
     */
    override fun showError(throwable: Throwable, error: ApiError?, isNetworkError: Boolean) {
        DialogHolder.getProgressDialog().dismiss()
        if (isNetworkError) {
            notification_list_no_internet.visibility = View.VISIBLE
            layout_main_notification_list.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else {
            if (error != null) {
                showToastMessage(error.toString())
            } else if (throwable is SocketException) {
                notification_list_no_internet.visibility = View.VISIBLE
                layout_main_notification_list.visibility = View.GONE
                txt_product_2.text = getString(R.string.e_internet)
            } else {
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }
    }

    /**
     * Chooses one destination, checked in order: product_url opens product details. Otherwise a
     * category id opens the listing by category with its name and type. Otherwise a store id opens
     * the listing by store. Otherwise cat_id and cat_name are passed to the listing.
     */
    override fun showLinkResponse(model: StatusModel) {
        if (model != null) {
            if (model.status == 200) {
                if (!TextUtils.isEmpty(model.status_Response.urldetails.product_url)) {
                    val intent = Intent(this, ProductDetailsActivity::class.java)
                    intent.putExtra("product_url", model.status_Response.urldetails.product_url)
                    startActivity(intent)
                } else if (!TextUtils.isEmpty(model.status_Response.urldetails.category_id.toString())) {
                    val intent = Intent(this, ProductListActivity::class.java)
                    intent.putExtra("category_id", model.status_Response.urldetails.category_id)
                    intent.putExtra("third_cat_title", model.status_Response.urldetails.category_name)
                    intent.putExtra("type", model.status_Response.urldetails.category_type)
                    startActivity(intent)
                } else if (!TextUtils.isEmpty(model.status_Response.urldetails.store_id)) {
                    val intent = Intent(this, ProductListActivity::class.java)
                    intent.putExtra("store_id", model.status_Response.urldetails.store_id)
                    intent.putExtra("third_cat_title", model.status_Response.urldetails.store_name)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, ProductListActivity::class.java)
                    intent.putExtra("cat_id", model.status_Response.urldetails.cat_id)
                    intent.putExtra("third_cat_title", model.status_Response.urldetails.cat_name)
                    startActivity(intent)
                }
            } else {
                // A non-200 reply only shows the server's message, and no screen is opened.
                showToastMessage(model.status_Response.message)
            }
        }
    }

    /**
     * Clicks from views other than the two ids below fall through without any effect.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.retry -> {
                    // Retry reloads only when a user id is stored. Otherwise it asks the user
                    // to sign in first.
                    if (!TextUtils.isEmpty(session.userId)) {
                        DialogHolder.showProgress(this, true)
                        presenter.loadNotifications(session.userToken.toString(), deviceid, "2", session.fcmToken.toString(), session.userId.toString())
                    } else {
                        showLoginAlertDialog()
                    }

                }
                R.id.img_header -> {
                    // The header image works as a back button.
                    onBackPressed()
                }
            }
        }
    }

    /**
     * The layout must be set before initViews, because initViews reads views from it at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_list)
        initViews()
    }
}
