/*
 * Lets the user enter a tracking id and asks the presenter for that order's details. A progress
 * dialog from DialogHolder is shown before each fetch, and both onDetailsLoaded and onLoadFailure
 * dismiss it. Status "200" opens OrderDetailsActivity with the typed id under "trackid". Any other
 * status shows a non-cancelable alert with the server message. Network failures swap the main
 * layout for a no-internet panel whose retry button fetches again.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.tracking_id

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import app.base.BaseMvpActivity
import i.a.a.a.a.orderstatus.OrderStatusPresenter
import i.a.a.a.a.orderstatus.OrderStatusPresenterImpl
import i.a.a.a.a.orderstatus.OrderStatusView
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_track_orders.*
import dalmelio.admin.example.tejinder.dalmelio.flow.order_details.OrderDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class TrackingIdActivity : BaseMvpActivity<OrderStatusView, OrderStatusPresenter>(), OrderStatusView,View.OnClickListener {
    override fun onInvoiceEmailed(response: StatusModel) {
        TODO("not implemented")
    }

    override fun onOrderCancelled(response: StatusModel) {
        TODO("not implemented")
    }

    /**
     * Set in initViews from Settings.Secure.ANDROID_ID and copied into the session.
     */
    lateinit var deviceid:String

    lateinit var session: PrefsStore

    override fun onTransactionOrderLoaded(response:StatusModel?) {

    }

    override fun onActionFailure(throwable: Throwable, error: ApiError?, noInternet: Boolean) {
        TODO("not implemented")
    }
    override fun onSettingsLoaded(response: StatusModel?) {

    }

    /**
     * Created with the activity. The track-now and retry clicks call fetchOrderDetails on it.
     */
    override val presenter: OrderStatusPresenter = OrderStatusPresenterImpl()


    /**
     * Checks run in this order: the noInternet flag, then an ApiError (shown as a toast), then a
     * SocketException, which shows the same panel as noInternet but with the e_internet text.
     * Anything else becomes a toast of the message, or of toString when the message is null.
     */
    override fun onLoadFailure(throwable: Throwable, error: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (noInternet) {
           no_internet_track_order.visibility = View.VISIBLE
            layout_main_track_order.visibility =View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else {
            if (error != null) {
                showToastMessage(error.toString())
            } else {
                if (throwable is SocketException) {
                    no_internet_track_order.visibility = View.VISIBLE
                    layout_main_track_order.visibility =View.GONE
                    txt_product_2.text = getString(R.string.e_internet)

                } else {
                    showToastMessage(throwable.message ?: throwable.toString())
                }
            }
        }
    }

    /**
     * Restores the main layout, which undoes any earlier no-internet panel. A null response leaves
     * the screen unchanged apart from closing the dialog.
     */
    override fun onDetailsLoaded(response: StatusModel?) {
        DialogHolder.progressDialog.dismiss()
        no_internet_track_order.visibility = View.GONE
        layout_main_track_order.visibility =View.VISIBLE

        if (response!=null){

            // The comparison is on toString(), so a status of 200 as a number or as the string
            // "200" both match.
            if(response.status.toString().equals("200")){
                showToastMessage(response.status_Response.message)

                val intent = Intent(this@TrackingIdActivity, OrderDetailsActivity::class.java)
                // The id is read from the field when the response arrives, not when the request
                // was sent.
                intent.putExtra("trackid", et_tracking_id.text.toString())
                startActivity(intent)
            }else{
                val dialogBuilder = AlertDialog.Builder(this)

                dialogBuilder.setTitle(getString(R.string.txt_Alert))
                dialogBuilder.setMessage(response.status_Response.message)
                dialogBuilder.setCancelable(false)
                dialogBuilder.setPositiveButton(getString(R.string.txt_ok),DismissClickListener)
                dialogBuilder.create().show()

            }

        }
    }


    /**
     * A single stateless listener, shared by every alert, that only dismisses the dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }


    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.txt_track_now -> {
                // TextUtils.isEmpty rejects only an empty string, so input made only of spaces,
                // such as " ", is still sent.
                if (!TextUtils.isEmpty(et_tracking_id.text.toString())){


                    DialogHolder.showProgressDialog(this@TrackingIdActivity, true)
                    presenter.fetchOrderDetails(et_tracking_id.text.toString())

                }else{
                    showToastMessage(getString(R.string.er_order_id))
                }
            }
            // Repeats the last fetch with the current field text, without the empty check used by
            // track now.
            R.id.retry -> {
                DialogHolder.showProgressDialog(this@TrackingIdActivity, true)
                presenter.fetchOrderDetails(et_tracking_id.text.toString())

            }

            R.id.img_header -> {
                onBackPressed()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_orders)
        initViews()
    }

    /**
     * Must run after setContentView(activity_track_orders), because it sets the title and wires
     * the click listeners on views from that layout.
     */
    fun initViews(){
        session = PrefsStore(this@TrackingIdActivity)
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        session.deviceId = deviceid
        txt_title.setText(getString(R.string.txt_trackorder))
        txt_track_now.setOnClickListener(this)
        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)
    }
}
