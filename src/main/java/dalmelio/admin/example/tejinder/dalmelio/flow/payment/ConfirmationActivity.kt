/*
 * Shows the order number, tracking id and estimated delivery after a payment succeeds.
 * populateViews reads these from intent extras. When a "jsonresponse" extra is present,
 * parseResponse strips the HTML wrapper and reads the three values from Status_Response instead.
 * Both the keep-shopping button and back start DashboardActivity as a fresh task.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.payment

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View

import com.production.qtsouq.R

import kotlinx.android.synthetic.main.activity_order_success.*

import org.json.JSONException
import org.json.JSONObject

import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity

class ConfirmationActivity : AppCompatActivity() {

    private var orderId: String? = null
    private var trackingId: String? = null
    private var deliveryDate: String? = null
    private var jsonResponse: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_success)

        populateViews()

    }

    /**
     * Only the exact prefix and suffix strings are removed, so any other wrapper leaves text that
     * JSONObject cannot parse. In that case statusResponse stays null and all three fields become
     * null, replacing the intent values. If Status_Response exists but lacks a key, optString
     * gives "".
     */
    fun parseResponse(jsonResponse: String?) {
        // The response arrives wrapped in the HTML page shown by the web view
        var jsonResponse = jsonResponse
        // The !! relies on populateViews, which calls this only with a non-null response.
        jsonResponse = jsonResponse!!.replace("<html><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">", "")
        Log.i("new", "" + jsonResponse)

        jsonResponse = jsonResponse.replace("</pre></body></html>", "")
        Log.i("second", "" + jsonResponse)

        var statusResponse: JSONObject? = null
        try {
            statusResponse = JSONObject(jsonResponse).getJSONObject("Status_Response")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        orderId = statusResponse?.optString("orderID")
        trackingId = statusResponse?.optString("trackingID")
        deliveryDate = statusResponse?.optString("deliveryDate")
    }

    fun populateViews() {
        orderId = intent.getStringExtra("orderId")
        trackingId = intent.getStringExtra("trackingId")
        deliveryDate = intent.getStringExtra("deliveryDate")
        jsonResponse = intent.getStringExtra("jsonresponse")

        if (jsonResponse != null) {
            parseResponse(jsonResponse)
        }

        // Each label is set only when its value is non-null; otherwise it keeps the layout's text.
        orderId?.let {
            txt_order_no.text = ""+orderId
        }

        deliveryDate?.let {
            txt_estimated.text = deliveryDate
        }

        trackingId?.let {
            txt_trackid.text = ""+trackingId
        }

        txt_keep_shopping.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val i = Intent(this@ConfirmationActivity, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the back stack, so the dashboard
                // becomes the only screen and back cannot return here.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }
        })
    }


    /**
     * super is not called, so back does not simply close this screen; the dashboard replaces the
     * whole task instead.
     */
    override fun onBackPressed() {
        val i = Intent(this, DashboardActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }
}
