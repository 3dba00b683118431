/*
 * Renders an HTML snippet from the intent's "description" extra inside a WebView, titled with the
 * "page_name" extra. onCreate sets Arabic or English on the activity's and application's resources
 * before inflating the layout. A loading dialog that cannot be cancelled is shown before the load
 * starts. The WebView client shows it again when a link is followed and dismisses it whenever a
 * page finishes. The header image passes clicks to the default back handling, which closes the
 * activity.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.webview

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.common.ViewIds
import app.util.PrefsStore
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import java.util.Locale

class WebviewActivity : AppCompatActivity() {
    var description:String = ""
    var pageName:String = ""
    /**
     * Shared by onCreate, which creates and shows it, and the WebView client, which shows and
     * dismisses it again; the client's !! calls depend on onCreate assigning it before any load
     * begins.
     */
    private var progressDialog: ProgressDialog? = null
    lateinit var session: PrefsStore
    lateinit var lang: String

    /**
     * Updates the configuration of both the activity's and the application's Resources; it is
     * called before setContentView so the inflated layout uses the chosen language.
     */
    fun setAppLocale(localeCode: String) {
        val resources = resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val locale = Locale(localeCode)
        config.setLocale(locale)
        resources.updateConfiguration(config, dm)

        val context: Context = applicationContext
        val appResources = context.resources
        val appDisplayMetrics = appResources.displayMetrics
        val appConfig = appResources.configuration
        appConfig.setLocale(locale)
        appResources.updateConfiguration(appConfig, appDisplayMetrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = PrefsStore(this)
        // An exact match with this marker string selects Arabic; any other stored value gives
        // English.
        if (session.languageSelect == "\u0645\u0639") {
            lang = "ar"
            setAppLocale("ar")
        } else {
            lang = "en"
            setAppLocale("en")
        }
        setContentView(R.layout.activity_webview)
        description=intent.getStringExtra("description")
        pageName=intent.getStringExtra("page_name")
        val titleView: TextView = findViewById<MyAppBold>(ViewIds.txt_title)
        titleView.text = pageName
        // Shown before loadData starts, so the first onPageFinished has a dialog to dismiss;
        // setCancelable(false) stops the back key from hiding it.
        progressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true)
        progressDialog!!.setCancelable(false)
        // Each findViewById call with this id returns the same view, so all these settings and the
        // client apply to one WebView.
        findViewById<WebView>(ViewIds.webView).settings.javaScriptEnabled = true; // enable javascript
        // Overview mode combined with a wide viewport lays the page out at its wide width and then
        // zooms out to fit the screen, while minimumFontSize sets a lower bound on text size.
        findViewById<WebView>(ViewIds.webView).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(ViewIds.webView).settings.setUseWideViewPort(true)
        findViewById<WebView>(ViewIds.webView).settings.minimumFontSize = 80

        findViewById<WebView>(ViewIds.webView).webViewClient = object :
            WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // The dialog is shown again only while the activity is not finishing, so following
                // a link during shutdown does not try to show a window on a closing activity.
                if (!isFinishing) {
                    progressDialog!!.show()
                }
                // Loading the link here and returning true keeps navigation in this WebView,
                // matching the dialog just shown.
                view.loadUrl(url)
                return true
            }

            // Runs for the initial HTML and for every followed link, so each show of the dialog is
            // paired with this dismiss.
            override fun onPageFinished(view: WebView, url: String) {
                progressDialog!!.dismiss()
            }
        }

        // The extra holds HTML markup, not a URL. Its charset is given in the MIME type; it goes
        // as base64, so a '%' or '#' in it is shown as written.
        findViewById<WebView>(ViewIds.webView).loadData(
            Base64.encodeToString(description.toByteArray(), Base64.NO_WRAP),
            "text/html; charset=UTF-8",
            "base64"
        )

        findViewById<ImageView>(ViewIds.img_header).setOnClickListener {
            onBackPressed()
        }
    }
}
