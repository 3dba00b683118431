package app.util

import android.content.Context
import java.util.Locale

//  This class stores current locale for the app
// to reload the current locale in all screens

class LocaleHolder {

    companion object {
        /**
         * Stays null until changeLocale is called.
         */
        private var currentLocale: Locale? = null

        fun applyLocale(ctx: Context) {
            val resources = ctx.resources
            val config = resources.configuration
            config.setLocale(currentLocale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        /**
         * Also sets the JVM default locale, so locale-dependent formatting follows the choice.
         * Call this before applyLocale so the resources pick up the new value.
         */
        fun changeLocale(localeIn: Locale) {
            currentLocale = localeIn
            if (currentLocale != null) Locale.setDefault(currentLocale)
        }
    }
}
