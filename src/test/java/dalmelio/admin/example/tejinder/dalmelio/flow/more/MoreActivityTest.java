/*
 * Drives the More menu screen under Robolectric for a guest, a signed-in customer and an offline
 * page load. It checks the labels the screen shows, the dialogs it raises and the intents it
 * starts. Two helpers tap a row by view id: opened returns the intent that tap started, and
 * loginPrompt returns the text of the dialog the tap raised. The session and language are written
 * to PrefsStore before the activity is built, because the assertions read them straight after
 * setup.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.profile_details.ProfileDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.webview.ShowWebView;
import dalmelio.admin.example.tejinder.dalmelio.flow.webview.WebviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends AppTestCase {
    /**
     * The click may start the next screen only after asynchronous work, so the helper polls with
     * peek, which leaves the intent queued. The final get then removes it, so a later call in the
     * same test cannot see this tap's intent again.
     */
    private static Intent opened(Activity screen, int row) {
        screen.findViewById(row).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The dialog must be raised by the click itself, since getLatestDialog returns whatever dialog
     * was shown last; if the click raised none, the isShowing check or the cast fails on an older
     * dialog.
     */
    private static String loginPrompt(Activity screen, int row) {
        screen.findViewById(row).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return ((TextView) prompt.findViewById(R.id.alert_text)).getText().toString();
    }

    @Test
    public void loggedOutTheAccountRowsAskForALogin() {
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("Login / Sign up", text(screen, R.id.txt_email));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nav_signup).getVisibility());
        assertEquals("English", text(screen, R.id.txt_nav_select_lang));
        // With no language stored yet, the preference is expected to read "en", which matches the
        // English label checked just above.
        assertEquals("en", new PrefsStore(screen).getLanguageSelect());

        assertEquals("Please log in to use a coupon", loginPrompt(screen, R.id.lin_coupons));
        assertEquals("Please log in to see your account", loginPrompt(screen, R.id.lin_myaccount));
        // The latest dialog is now the account prompt from the second loginPrompt call, so sign-in
        // is exercised from that prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.button_signin).performClick();
        assertFalse(prompt.isShowing());
        // The prompt must already be dismissed, and LoginActivity is started for a result with
        // request code 1.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
    }

    @Test
    public void loggedInTheRowsOpenTheAccountThePagesAndTheStore() {
        PrefsStore session = signInNewCustomer();
        // The language is stored before the screen is built, and the row is then expected to show
        // the R.string.arabic label.
        session.setLanguageSelect("\u0645\u0639");
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(session.getEmail(), text(screen, R.id.txt_email));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_nav_signup).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.arabic), text(screen, R.id.txt_nav_select_lang));

        assertEquals(ProfileDetailsActivity.class.getName(), opened(screen, R.id.lin_myaccount).getComponent().getClassName());
        // Rate us opens an ACTION_VIEW intent on the store listing, and its URL must end with the
        // application id.
        Intent store = opened(screen, R.id.lin_rateus);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
        assertTrue(store.getDataString().endsWith("id=com.production.qtsouq"));

        // About us passes the page content inline in the description extra to WebviewActivity.
        // Contact us instead passes a page_url to ShowWebView, so the two rows use different web
        // screens.
        Intent about = opened(screen, R.id.lin_about_us);
        assertEquals(WebviewActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getStringExtra("description").contains("A shop for everyday things"));
        Intent contact = opened(screen, R.id.lin_contactus);
        assertEquals(ShowWebView.class.getName(), contact.getComponent().getClassName());
        assertTrue(contact.getStringExtra("page_url").endsWith("/page/contact-us"));
    }

    @Test
    public void aPageThatLoadsOnRetryBringsTheMenuBack() throws IOException {
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The network is switched back on in finally, so a failing assertion cannot leave the
        // following tests offline.
        try {
            network(false);
            screen.findViewById(R.id.lin_faq).performClick();
            waitFor(() -> screen.findViewById(R.id.more_items_no_internet).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.layout_main_more_items).getVisibility());
        } finally {
            network(true);
        }
        // Retry, tapped with the network back, is expected to open the FAQ page and to put the
        // menu back in place of the offline panel.
        assertEquals(WebviewActivity.class.getName(), opened(screen, R.id.retry).getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_main_more_items).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.more_items_no_internet).getVisibility());
    }
}
