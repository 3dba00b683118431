package i.a.a.a.a.e.payment

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

import dalmelio.admin.example.tejinder.dalmelio.flow.payment.ConfirmationActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.payment.PaymentFailureActivity

class PaymentJsBridge(internal val context: Context) {

    @JavascriptInterface
    fun showHTML(html: String) {
        println(html)
        if (html.contains("\"Status\":200")) {
            val intent = Intent(context, ConfirmationActivity::class.java)
            intent.putExtra("jsonresponse", html)
            context.startActivity(intent)
        } else if (html.contains("\"Status\":400")) {
            val intent = Intent(context, PaymentFailureActivity::class.java)
            context.startActivity(intent)
        }
    }
}
