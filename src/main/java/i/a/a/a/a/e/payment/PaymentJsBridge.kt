/*
 * Receives page HTML from the web view's JavaScript. When the current page is on the base URL's
 * host, a status-200 payload opens the confirmation screen with the raw text attached, and a
 * status-400 payload opens the failure screen.
 */
package i.a.a.a.a.e.payment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import app.util.AppConfig

import dalmelio.admin.example.tejinder.dalmelio.flow.payment.ConfirmationActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.payment.PaymentFailureActivity

class PaymentJsBridge(internal val context: Context) {

    /** The page the web view shows; any page can call the bridge, but only the shop's own may hand over a result. */
    @Volatile var pageUrl: String? = null

    @JavascriptInterface
    fun showHTML(html: String) {
        println(html)
        // A null pageUrl parses to an empty URI with no host, so results are ignored until pageUrl
        // names a page on the base URL's host.
        if (Uri.parse(pageUrl ?: "").host != Uri.parse(AppConfig.accessor.baseUrl).host) return
        // These are plain substring checks. Any other status, or none, opens nothing, and 200 wins
        // if both appear.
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
