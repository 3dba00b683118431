/*
 * Sets up app-wide state when the process starts. It applies the locale chosen from stored
 * preferences and initializes the Facebook SDK and app event logging. It seeds Firebase Remote
 * Config with force-update defaults, starts a fetch, then initializes analytics.
 * ConfigFetchListener applies the fetch result later, so the defaults stay in force until a fetch
 * succeeds.
 */
package dalmelio.admin.example.tejinder.dalmelio

import android.app.Application
import android.webkit.WebView
import app.common.ForceUpdateKeys
import app.util.AnalyticsTrackers
import app.util.LocaleHolder
import app.util.PrefsStore
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import java.util.HashMap
import java.util.Locale

class MyApplication : Application(){

    var defaults: HashMap<String, Any>? = null

    lateinit var session: PrefsStore
    lateinit var strLang: String

    /**
     * strLang is lateinit and read here, so it must be assigned before this call.
     */
    fun applyLocale() {
        val locale = Locale(strLang)
        LocaleHolder.changeLocale(locale)
        LocaleHolder.applyLocale(this)
    }

    override fun onCreate() {
        super.onCreate()

        val webView = WebView(this)
        webView.destroy()
        session = PrefsStore(this)
        // Only this one stored value selects Arabic; any other value falls back to English.
        if (session.languageSelect.equals("مع"))
        {
            strLang = "ar"
            applyLocale()

        }
        else
        {
            strLang = "en"
            applyLocale()
        }

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        defaults = HashMap()
        defaults!![ForceUpdateKeys.requireKey] = false
        defaults!![ForceUpdateKeys.currentVersionKey] = "1.0.3"
        defaults!![ForceUpdateKeys.storeUrlKey] = "https://play.google.com/store/apps/details?id=com.production.qtsouq"
        remoteConfig.setDefaults(defaults)
        // The argument is the cache expiration in seconds, so a fetch within 60 seconds of the
        // last one may be served from cache.
        remoteConfig.fetch(60).addOnCompleteListener(ConfigFetchListener(remoteConfig))
        AnalyticsTrackers.initialize(this)
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackingSource.APP)
    }
    private class ConfigFetchListener(private val config: FirebaseRemoteConfig) : OnCompleteListener<Void> {
        /**
         * A failed fetch is ignored, leaving the previously active values or the defaults.
         */
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                config.activateFetched()
            }
        }
    }

    companion object {
        val tag = MyApplication::class.java.simpleName
    }

}
