/*
 * Shows the signed-in user's shipping addresses in a list, and either returns one to the caller or
 * opens the add-address screen. onCreate calls readIntentExtras, which reads the "from", "update"
 * and "notdefault" extras and styles the checkout progress bar. It then shows a progress dialog
 * and asks the presenter to load addresses for session.userId. The presenter answers through
 * onAddressesLoaded or onError, and both dismiss that dialog. Retry, and an Intent returned from
 * the add screen, repeat the same load, while "deliver here" sends the chosen address back with
 * result code 2.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.production.qtsouq.R

import kotlinx.android.synthetic.main.activity_change_address.*

import app.base.BaseMvpActivity
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore

import i.a.a.a.a.e.address.AddressAdapter
import i.a.a.a.a.e.address.AddressCallback
import i.a.a.a.a.e.address.AddressPresenter
import i.a.a.a.a.e.address.AddressView

import java.net.SocketException

import dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address.AddNewShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class MyShippingAddressActivity : BaseMvpActivity<AddressCallback, AddressView>(), AddressCallback, View.OnClickListener {


    /**
     * A null value means the plain address book, which hides the progress graph. A value such as
     * "checkout" or "payment" shows the graph and starts the add screen for a result.
     */
    private var from: String? = null
    /**
     * Any non-null value makes onAddressesLoaded copy the first returned address into the session
     * and then finish.
     */
    private var update: String? = null
    private var notDefault: String? = null
    override val presenter: AddressView = AddressPresenter()

    private lateinit var session: PrefsStore
    private lateinit var deviceId: String
    var addressAdapter: AddressAdapter? = null

    fun readIntentExtras() {


        from = intent.getStringExtra("from")
        update = intent.getStringExtra("update")
        notDefault = intent.getStringExtra("notdefault")
        if (from != null) {
            include_graph.visibility = View.VISIBLE
            txt_title.text = getString(R.string.txt_select_address)
        } else {
            txt_title.text = getString(R.string.txt_addressbook)
            include_graph.visibility = View.GONE

        }
        session = PrefsStore(this)
        // The ANDROID_ID is stored in the session before any load is started.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.deviceId=deviceId
        if (from != null) {
            // For "checkout", step one is marked done and shipping is highlighted. For "payment",
            // steps one and two are marked done and the next step is highlighted. Any other value
            // leaves the graph as the layout draws it.
            if (from == "checkout") {
                txt_cart_round.setBackgroundResource(R.drawable.order_approve_background)
                txt_cart_round.text = getString(R.string.txt_tick)
                view_order_approve_dot1.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                txt_shipping.setBackgroundResource(R.drawable.cart_oval_back)
                txt_checkout_shipping.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            } else if (from == "payment") {
                txt_cart_round.setBackgroundResource(R.drawable.order_approve_background)
                txt_cart_round.text = getString(R.string.txt_tick)
                view_order_approve_dot1.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                txt_shipping.setBackgroundResource(R.drawable.order_approve_background)
                txt_shipping.text = getString(R.string.txt_tick)
                txt_shipping.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                view_order_approve_dot2.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                txt_arriving.setBackgroundResource(R.drawable.cart_oval_back)
                txt_payment.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            }
        }
        recycler_address_list!!.layoutManager = LinearLayoutManager(this)
        recycler_address_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Without a user id no load starts and no progress dialog is shown, so the screen shows a
        // toast and goes back.
        if(!TextUtils.isEmpty(session.userId))
        {
            DialogHolder.showProgress(this,true)
            // The response to this call arrives in onAddressesLoaded, which fills the list.
            presenter.loadAddresses(session.userId)
        }
        else{
            showToastMessage(getString(R.string.er_model_login))
            onBackPressed()
        }
        txt_deliver_here.setOnClickListener(this)
        txt_add_new_address.setOnClickListener(this)
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)

    }


    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        // Dismisses the dialog shown before the load. No connection and a SocketException both
        // swap in the no-internet panel, with different text. An ApiError is shown as a toast.
        // Anything else shows the message as a toast, or the throwable's text when the message is
        // null.
        DialogHolder.progressDialog.dismiss()
        if (noInternet) {
            no_internet_my_address!!.visibility = View.VISIBLE
            layout_main_my_address!!.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException) {
            no_internet_my_address!!.visibility = View.VISIBLE
            layout_main_my_address!!.visibility = View.GONE
            txt_product_2.text = getString(R.string.e_internet)
        } else
            showToastMessage(throwable.message ?: throwable.toString())
    }

    override fun onAddressesLoaded(response: StatusModel?) {
        DialogHolder.progressDialog.dismiss()
        no_internet_my_address.visibility = View.GONE
        layout_main_my_address.visibility = View.VISIBLE
        // A null response only swaps the panels back; the list keeps whatever it showed before.
        if (response != null) {
            // The status is compared as text, so a numeric 200 and the string "200" both pass.
            if (response.status.toString() == "200") {

                // In update mode the address at index 0 of the response is copied into the session
                // as the shipping address, and the changed flag on AppConfig.accessor is set.
                if (update != null) {
                    AppConfig.accessor.shipAddressChanged = true
                    session.shipAddressName = response.status_Response.address[0].customer_name
                    session.shipArea = response.status_Response.address[0].area_name
                    session.shipAddressId = response.status_Response.address[0].ship_addr_id.toString()
                    session.shipPhone = response.status_Response.address[0].mobile_number
                    session.shipAddress = response.status_Response.address[0].map_address
                    finish()

                }
                // finish() does not return, so the list is still bound here even in update mode.
                recycler_address_list.visibility = View.VISIBLE
                txt_no_address.visibility = View.GONE
                // The deliver-here handler reads its addresses from this adapter, so that handler
                // does nothing until a successful load has run.
                addressAdapter = AddressAdapter(response.status_Response.address, this, from, notDefault)
                recycler_address_list.adapter = addressAdapter
            } else {
                recycler_address_list.visibility = View.GONE
                txt_no_address.visibility = View.VISIBLE
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the add-address screen. Any returned Intent triggers a reload, while a
        // null Intent leaves the list as it was.
        if (requestCode == 1) {
            if (data != null) {
                DialogHolder.showProgress(this,true)
                presenter.loadAddresses(session.userId)
            }

        }
    }


    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.img_header -> {
                    onBackPressed()
                }
                R.id.retry -> {
                    DialogHolder.showProgress(this,true)
                    presenter.loadAddresses(session.userId)
                }

                // Both branches for a non-null from send the same extras, with ship_addr_id "0"
                // among them. Only when from is set is the screen started for a result. In the
                // address book view, no reload follows from onActivityResult.
                R.id.txt_add_new_address -> {
                    if (from != null) {
                        if (from == "checkout") {
                            val intent = Intent(this, AddNewShippingAddressActivity::class.java)
                            intent.putExtra("ship_addr_id", "0")
                            intent.putExtra("from", from)
                            intent.putExtra("user_type", "1")
                            intent.putExtra("title", getString(R.string.txt_add_new_address))
                            intent.putExtra("isdefault", "0")

                            startActivityForResult(intent, 1)
                        } else {
                            val intent = Intent(this, AddNewShippingAddressActivity::class.java)
                            intent.putExtra("ship_addr_id", "0")
                            intent.putExtra("from", from)
                            intent.putExtra("user_type", "1")
                            intent.putExtra("title", getString(R.string.txt_add_new_address))
                            intent.putExtra("isdefault", "0")
                            startActivityForResult(intent, 1)
                        }
                    } else {
                        val intent = Intent(this, AddNewShippingAddressActivity::class.java)
                        intent.putExtra("ship_addr_id", "0")
                        intent.putExtra("user_type", "1")
                        intent.putExtra("title", getString(R.string.txt_add_new_address))
                        intent.putExtra("isdefault", "0")
                        startActivity(intent)
                    }
                }

                R.id.txt_deliver_here -> {

                    // Delivers to the checked (default) address, else the first one, with the
                    // extras CheckOut and Payment read.
                    val address = addressAdapter?.addresses?.run { firstOrNull { it.is_default == "1" } ?: firstOrNull() } ?: return
                    // This line is reached only when an address exists. With no adapter yet, or an
                    // empty list, the handler has already returned without setting any result.
                    val intent = Intent()
                    intent.putExtra("ship_addr_id", address.ship_addr_id.toString())
                    intent.putExtra("address", address.map_address)
                    intent.putExtra("name", address.customer_name)
                    intent.putExtra("phoneNumber", address.mobile_number)
                    // area_name may be null, so an empty string is sent in its place.
                    intent.putExtra("areaName", address.area_name ?: "")
                    // The caller must check for result code 2, not RESULT_OK.
                    setResult(2, intent)
                    finish()
                }

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_address)
        // All view setup and the first load happen inside readIntentExtras, which touches layout
        // views, so it must run after setContentView.
        readIntentExtras()
    }
}
