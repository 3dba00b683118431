/*
 * Shows the user's wishlist and lets them clear it or move every item to the cart, using an MVP
 * split. The activity sends requests to the presenter and gets results back through the
 * WishlistView callbacks. Each request first shows the shared progress dialog from DialogHolder,
 * and each callback, including onError, dismisses it. A successful load fills wishListItems, which
 * the add-to-cart check scans. Clearing reloads the list at once, while moving to the cart reloads
 * it only after the user taps OK. Network failures swap the main layout for a no-internet panel
 * whose retry button reloads the list.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.wish_list

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.production.qtsouq.R

import app.base.BaseMvpActivity
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore
import app.wishlist.WishlistAdapter
import app.wishlist.WishlistPresenter
import app.wishlist.WishlistPresenterImpl
import app.wishlist.WishlistView

import java.net.SocketException

import kotlinx.android.synthetic.main.activity_wishlist.*

import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.itemsDetails

class WishListActivity : BaseMvpActivity<WishlistView, WishlistPresenter>(), WishlistView, View.OnClickListener {


    /**
     * Reset and recomputed on each add-to-cart click, so it only holds the result of the last
     * scan.
     */
    var hasSoldOutItem: Boolean = false
    override val presenter: WishlistPresenter = WishlistPresenterImpl()
    lateinit var wishListAdapter: WishlistAdapter
    private lateinit var session: PrefsStore
    lateinit var deviceId: String
    /**
     * Starts empty, so an add-to-cart tap before the first load finds no sold-out item and goes
     * straight to the presenter.
     */
    var wishListItems: List<itemsDetails> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishlist)
        initViews()
    }

    fun initViews() {
        // Must be set before fetchWishList, which reads the user token from it.
        session = PrefsStore(this)
        // The device's Android ID is written to prefs on every launch of this screen and is later
        // sent with the move-to-cart request.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceId)
        txt_title.text = getString(R.string.txt_wishlist)
        recycler_wishlist_list.layoutManager = LinearLayoutManager(this)
        // Replaces the manager set on the line above with a vertical, non-reversed one.
        recycler_wishlist_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The load starts before the click listeners are attached, and its result arrives later
        // through onWishlistLoaded or onError.
        fetchWishList()
        txt_wishlist_clearall.setOnClickListener(this)
        txt_wishlist_addcart.setOnClickListener(this)
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)
        txt_wishlist_shopnow.setOnClickListener(this)
    }

    /**
     * Every path that calls the presenter shows the progress dialog first, because each callback
     * dismisses DialogHolder.progressDialog.
     */
    fun fetchWishList() {
        DialogHolder.showProgressDialog(this, true)
        presenter.loadWishlist(session.userToken.toString())
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (view?.id) {
            R.id.retry -> {
                fetchWishList()
            }
            R.id.img_header -> {
                onBackPressed()
            }
            R.id.txt_wishlist_shopnow -> {
                // Dashboard opens on top without finishing this activity, so Back returns here.
                var intent = Intent(this, DashboardActivity::class.java)
                startActivity(intent)
            }
            R.id.txt_wishlist_clearall -> {
                showClearAllDialog()
            }
            R.id.txt_wishlist_addcart -> {
                // A single sold-out item blocks adding the whole list to the cart
                hasSoldOutItem = false
                // The scan stops at the first item whose is_soldout equals "1". For example, flags
                // "0","1","0" stop at index 1.
                for (i in wishListItems.indices) {
                    if (wishListItems[i].is_soldout.equals("1")) {
                        hasSoldOutItem = true
                        break
                    }
                }
                if (!hasSoldOutItem) {
                    DialogHolder.showProgressDialog(this, true)
                    // The progress dialog is shown before the call so onMovedToCart or onError has
                    // one to dismiss.
                    presenter.moveWishlistToCart(session.userToken.toString(), deviceId, "2", session.userId.toString())

                } else {
                    // No request is sent. The alert goes through showAlert so DismissAlertListener
                    // can close it via DialogHolder.
                    showAlert(resources.getString(R.string.deletesoldout))
                }
            }

        }
    }

    /**
     * The checks run in a fixed order: the offline flag first, then an ApiError, then a
     * SocketException, then the raw message. For example, a SocketException with no ApiError and
     * the flag false shows the panel with the e_internet text.
     */
    override fun onError(t: Throwable, error: ApiError?, noInternetConnection: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (noInternetConnection) {
            wishlist_no_internet.visibility = View.VISIBLE
            layout_main_wishlist.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (error != null) {
            showToastMessage(error.toString())
        } else if (t is SocketException) {
            wishlist_no_internet.visibility = View.VISIBLE
            layout_main_wishlist.visibility = View.GONE
            txt_product_2.text = getString(R.string.e_internet)

        } else {
            showToastMessage(t.message ?: t.toString())
        }
    }

    override fun onWishlistLoaded(statusModelObj: StatusModel) {
        wishlist_no_internet.visibility = View.GONE
        layout_main_wishlist.visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (statusModelObj != null) {
            // The status is compared as text, so a numeric 200 and the string "200" both count as
            // success. Any other status shows the empty-state panel.
            if (statusModelObj.status.toString().equals("200")) {
                relative_wishlist_empty.visibility = View.GONE
                relative_wishlist_top.visibility = View.VISIBLE
                // This list is what the sold-out check in onClick reads.
                wishListItems = statusModelObj.status_Response.items_details
                // A count of "1" gives "(1) item". Any other count, including 0, gives the plural,
                // e.g. "(3) items".
                if (statusModelObj.status_Response.wishlist_count.toString().equals("1")) {
                    txt_wishlist_count.text = "(${statusModelObj.status_Response.wishlist_count}) ${getString(R.string.item)}"
                } else {
                    txt_wishlist_count.text = "(${statusModelObj.status_Response.wishlist_count}) ${getString(R.string.items)}"
                }
                // A new adapter is built on every load, including the reloads after clearing and
                // after moving to the cart.
                wishListAdapter = WishlistAdapter(statusModelObj.status_Response.items_details, this)
                recycler_wishlist_list.adapter = wishListAdapter
            } else {
                relative_wishlist_top.visibility = View.GONE
                relative_wishlist_empty.visibility = View.VISIBLE
                txt_title.text = getString(R.string.txt_wishlist)
            }
        }
    }

    /**
     * Only status 200 is acted on. Any other status just dismisses the progress dialog and shows
     * no message.
     */
    override fun onWishlistCleared(statusModelObj: StatusModel) {
        wishlist_no_internet.visibility = View.GONE
        layout_main_wishlist.visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (statusModelObj != null) {
            // The status is compared as a number here, unlike the text comparison in
            // onWishlistLoaded.
            if (statusModelObj.status == 200) {
                showToastMessage(statusModelObj.status_Response.message)
                relative_wishlist_top.visibility = View.GONE
                relative_wishlist_empty.visibility = View.VISIBLE
                // The empty panel shown above stays up until this reload's result redraws the
                // screen.
                fetchWishList()
            }
        }
    }

    override fun onMovedToCart(statusModelObj: StatusModel) {
        wishlist_no_internet.visibility = View.GONE
        layout_main_wishlist.visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (statusModelObj != null) {

            if (statusModelObj.status == 200) {
                // The cart count from the response is saved to prefs.
                session.cartCount = statusModelObj.status_Response.cartCount
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialog.setTitle(getString(R.string.txt_done))
                alertDialog.setMessage(statusModelObj.status_Response.message)
                // Because the dialog can't be cancelled, the user must tap OK, and only that tap
                // reloads the list.
                alertDialog.setCancelable(false)
                alertDialog.setPositiveButton(getString(R.string.txt_ok), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        fetchWishList()
                        dialog!!.dismiss()
                    }
                })
                alertDialog.create().show()
            } else {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialog.setTitle(getString(R.string.txt_Alert))
                alertDialog.setMessage(statusModelObj.status_Response.message)
                alertDialog.setCancelable(false)
                // On failure OK only closes the dialog, and the list is not reloaded.
                alertDialog.setPositiveButton(getString(R.string.txt_ok), DismissDialogListener)
                alertDialog.create().show()
            }
        }
    }

    fun showAlert(msg: String) {
        var alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setMessage(msg)
        // The builder is created with no title; the OK button is wired to DismissAlertListener,
        // which closes whatever dialog DialogHolder holds.
        alertDialog.setPositiveButton(resources.getString(R.string.ok), DismissAlertListener)
        // Stored in DialogHolder, replacing any earlier alert, so DismissAlertListener closes this
        // one.
        DialogHolder.alertDialog = alertDialog.create()
        DialogHolder.alertDialog.show()
    }

    fun showClearAllDialog() {
        // Declared before the listener so the listener can capture it. It is assigned when the
        // dialog is created, before any click can happen.
        lateinit var alert: AlertDialog
        var alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.txt_Alert))
        alertDialog.setMessage(getString(R.string.alert_msg_wishlist))
        val listener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // One listener serves all three buttons, and which tells them apart.
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        DialogHolder.showProgressDialog(this@WishListActivity, true)
                        // The dialog itself closes through the standard AlertDialog button
                        // behaviour, while the progress dialog covers the clear request.
                        presenter.clearWishlist(session.userToken.toString(), "1")
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        // "No" and the neutral cancel button both just close the dialog, and
                        // nothing is sent.
                        alert.dismiss()
                    }
                    DialogInterface.BUTTON_NEUTRAL
                    -> {
                        alert.dismiss()
                    }
                }
            }
        }
        alertDialog.setPositiveButton(getString(R.string.yes), listener)
        alertDialog.setNegativeButton(getString(R.string.no), listener)
        alertDialog.setNeutralButton(getString(R.string.alert_cancel), listener)
        alert = alertDialog.create()
        alert.show()
    }
}
