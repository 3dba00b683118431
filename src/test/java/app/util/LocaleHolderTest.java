/*
 * Switches the app's language through LocaleHolder. changeLocale records the wanted locale, and
 * applyLocale writes it into a context's configuration. The test checks the resulting language,
 * the JVM default locale and the layout direction, always calling changeLocale before applyLocale.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import android.content.Context;
import android.view.View;
import app.AppTestCase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHolderTest extends AppTestCase {
    /**
     * Puts LocaleHolder back to English after each test, so no later test starts with "ar" still
     * held.
     */
    @After
    public void backToEnglish() {
        LocaleHolder.Companion.changeLocale(Locale.ENGLISH);
    }

    @Test
    public void switchesTheAppBetweenEnglishAndArabic() {
        Context context = RuntimeEnvironment.getApplication();

        LocaleHolder.Companion.changeLocale(new Locale("ar"));
        LocaleHolder.Companion.applyLocale(context);
        assertEquals("ar", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ar", Locale.getDefault().getLanguage());
        // Applying "ar" also flips the configuration's layout direction to right-to-left;
        // switching back to "en" restores left-to-right.
        assertEquals(View.LAYOUT_DIRECTION_RTL, context.getResources().getConfiguration().getLayoutDirection());

        LocaleHolder.Companion.changeLocale(new Locale("en"));
        LocaleHolder.Companion.applyLocale(context);
        assertEquals("en", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, context.getResources().getConfiguration().getLayoutDirection());
    }
}
