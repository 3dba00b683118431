/*
 * Loads the URL from the "url" extra in a JavaScript-enabled WebView. After each page finishes, it
 * sends the page's full HTML to PaymentJsBridge, which is registered as "HtmlViewer". The bridge's
 * pageUrl is set before the first load and again whenever a page starts, so it follows the page
 * whose HTML is sent next. The title is blank for the "Banner" page name and shows the payment
 * string otherwise.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.payment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.production.qtsouq.R

import i.a.a.a.a.e.payment.PaymentJsBridge

import kotlinx.android.synthetic.main.activity_webview.*

class PaymentWebview : AppCompatActivity() {

    var progressDialog: ProgressDialog? = null
    private lateinit var url: String

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        url = intent.getStringExtra("url")
        // A missing Pagename, or any value other than "Banner", gives the payment title.
        if (intent.getStringExtra("Pagename") != null) {
            if (intent.getStringExtra("Pagename").equals("Banner")) {
                txt_title.text = ""
            } else {
                txt_title.text = getString(R.string.payment)
            }

        }else{
            txt_title.text = getString(R.string.payment)
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true);
        webView.settings.builtInZoomControls = true;
        val bridge = PaymentJsBridge(this)
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // The bridge takes a result only from a page of the shop's own host
                bridge.pageUrl = url
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {

                // Returning false lets the WebView load every link itself, so payment redirects
                // stay inside this view.
                return false
            }

            // The dialog is created on the first resource load and never reset to null, so it
            // appears at most once per screen and later pages load without it.
            override fun onLoadResource(view: WebView, url: String) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(this@PaymentWebview)
                    progressDialog!!.setMessage(resources.getString(R.string.loading))
                    progressDialog!!.show()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressDialog!!.dismiss()
                // Hands the loaded page's HTML to the "HtmlViewer" bridge
                webView.loadUrl("javascript:HtmlViewer.showHTML" +
                        "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }
        // Registering the interface before loadUrl makes the "HtmlViewer" name available when the
        // first page's script runs.
        webView.addJavascriptInterface(bridge, "HtmlViewer")
        bridge.pageUrl = url
        webView.loadUrl(url)

        img_back_arrow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }
}
