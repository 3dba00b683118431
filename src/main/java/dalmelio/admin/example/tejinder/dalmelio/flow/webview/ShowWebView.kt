/*
 * Shows a web page whose address comes in the launching intent, titled with another intent extra.
 * onCreate first sets Arabic or English on both the activity's and the application's resources,
 * based on the stored language selection. It then inflates the layout, so the layout picks up that
 * language. A URL containing ".pdf" in any letter case is routed through a hosted document viewer;
 * any other URL gets a client that keeps links in the WebView and shows a loading dialog. Back
 * steps through the WebView history before closing the activity.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.webview

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.common.ViewIds
import app.util.PrefsStore
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import java.util.Locale

class ShowWebView : Activity() {

    private var pageUrl: String = ""
    private var pageName: String = ""
    private lateinit var webView: WebView
    private lateinit var session: PrefsStore
    lateinit var lang: String
    /**
     * Sets the locale on two Resources objects, the activity's and the application context's, so
     * strings read through either one follow the chosen language; it has to run before
     * setContentView to affect the inflated views.
     */
    private fun setAppLocale(localeCode: String) {
        val resources = resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val locale= Locale(localeCode)
        config.setLocale(locale)
        resources.updateConfiguration(config, dm)

        val context:Context=applicationContext
        val appResources = context.resources
        val appDisplayMetrics = appResources.displayMetrics
        val appConfig = appResources.configuration
        appConfig.setLocale(locale)
        appResources.updateConfiguration(appConfig, appDisplayMetrics)
    }

    /**
     * Returning false lets the WebView load each followed link itself, so navigation stays inside
     * this viewer instead of going to another app.
     */
    private inner class NoRedirectWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }
    private fun loadWebPage(link:String){
        webView.webViewClient = object :WebViewClient(){
            // Belongs to this client instance and is never reset to null, so the dialog is built
            // and shown on the first resource load only; later pages reuse it, and onPageFinished
            // just dismisses it.
            var progressDialog: ProgressDialog? = null
            override fun onLoadResource(view: WebView, url: String) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(this@ShowWebView)
                    progressDialog!!.setMessage(resources.getString(R.string.loading))
                    progressDialog!!.show()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressDialog!!.dismiss()
            }

            // Loads the link in this same WebView and returns true to mark it handled, so no
            // external browser opens.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        // Set after the client is attached and before the first load, so scripts run on the very
        // first page.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(link)
    }
    // PDFs are shown through the Google Docs viewer
    private fun loadPdfViewer(link: String){
        webView.settings.javaScriptEnabled = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.webViewClient = NoRedirectWebViewClient()
        // Uri.encode keeps the link's own '/', '?' and '=' inside the url parameter; for example
        // a.com/f.pdf?x=1 becomes a.com%2Ff.pdf%3Fx%3D1.
        webView
                .loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(link))

    }
    /**
     * Goes back through pages visited inside the WebView; the activity closes only when there is
     * no earlier page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = PrefsStore(this)
        // Only an exact match with this marker string selects Arabic; every other stored value
        // falls back to English.
        if (session.languageSelect == "\u0645\u0639"){
            lang = "ar"
            setAppLocale("ar")
        }else{
            lang = "en"
            setAppLocale("en")
        }
        setContentView(R.layout.activity_webview)
        pageUrl = intent.getStringExtra("page_url")
        pageName = intent.getStringExtra("page_name")
        val titleView: TextView = findViewById<MyAppBold>(ViewIds.txt_title)
        titleView.text = pageName
        webView = findViewById(R.id.webView)
        // Lower-casing lets ".PDF" match as well. Because contains is used rather than endsWith, a
        // link such as file.pdf?dl=1 also goes to the PDF viewer.
        val lowerCaseUrl = pageUrl.toLowerCase()
        if (lowerCaseUrl.contains(".pdf")) {
            loadPdfViewer(pageUrl)
        }else{
            loadWebPage(pageUrl)
        }
        // The header image acts as a back button and shares the history-first behaviour of
        // onBackPressed.
        findViewById<ImageView>(ViewIds.img_header).setOnClickListener {
            onBackPressed()
        }
    }
}
