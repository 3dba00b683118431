/*
 * Drives the sign-up screen through Robolectric against the backend that AppTestCase provides.
 * type writes into a view by id, fill completes the whole form with fixed names and the given
 * email, passwords and phone, and signUp submits and reads back the latest toast. One test follows
 * a new customer from login through sign-up, back to login and on to the dashboard. The other
 * walks the form's checks in order and ends with a refusal from the server.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.AppTestCase;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest extends AppTestCase {
    private static void type(Activity screen, int view, String text) {
        ((TextView) screen.findViewById(view)).setText(text);
    }

    private static SignupActivity fill(SignupActivity screen, String email, String password, String confirm, String phone) {
        type(screen, R.id.et_name, "Nadia");
        type(screen, R.id.et_lastname, "Haddad");
        type(screen, R.id.e_email, email);
        type(screen, R.id.edt_signup_password, password);
        type(screen, R.id.edt_signup_password_confirm, confirm);
        type(screen, R.id.et_phone, phone);
        return screen;
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so a failed assertion shows a
     * readable value.
     */
    private static String signUp(SignupActivity screen) {
        screen.findViewById(R.id.txt_signup).performClick();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewCustomerFromTheStartSignsUpThenLogsInAndGoesHome() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from_splash", true);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // The sign-up link both finishes the login screen and queues the sign-up intent, which is
        // reused below so sign-up receives what login passed on.
        first.findViewById(R.id.l_signup).performClick();
        assertTrue(first.isFinishing());
        Intent signup = shadowOf(first).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());

        // nanoTime makes each run's email new, so a repeated run is not refused as already
        // registered.
        String email = "nadia" + System.nanoTime() + "@example.com";
        SignupActivity screen = fill(Robolectric.buildActivity(SignupActivity.class, signup).setup().get(), email, "Secret@1", "Secret@1", "55012345");
        screen.findViewById(R.id.r2).performClick();
        screen.findViewById(R.id.sign_check_click).performClick();
        screen.findViewById(R.id.txt_signup).performClick();
        // Submitting goes to the server, so the test waits for the screen to finish before reading
        // the toast and the next intent.
        waitFor(screen::isFinishing);
        assertEquals("Registration successful, please login", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.e_name, email);
        type(login, R.id.e_password, "Secret@1");
        login.findViewById(R.id.txt_submit).performClick();
        waitFor(login::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored name is the first and last name fields joined by one space, as fill typed
        // them.
        assertEquals("Nadia Haddad", new PrefsStore(login).getName());
    }

    @Test
    public void theFormAndTheShopRefuseWhatIsMissingWrongOrTaken() {
        // Everything is valid except the unchecked terms box, so the first refusal concerns the
        // terms. Each later step repairs one problem and breaks another, which shows the checks
        // run in this order: terms, matching passwords, password pattern, then phone.
        SignupActivity screen = fill(Robolectric.buildActivity(SignupActivity.class).setup().get(), "sara@example.com", "Secret@1", "Secret@1", "55012345");
        assertEquals("Please accept the terms and conditions", signUp(screen));
        screen.findViewById(R.id.sign_check_click).performClick();
        type(screen, R.id.edt_signup_password_confirm, "Secret@2");
        assertEquals("Passwords do not match", signUp(screen));
        type(screen, R.id.edt_signup_password, "secret12");
        type(screen, R.id.edt_signup_password_confirm, "secret12");
        // "secret12" matches its confirmation and has letters and digits but none of the listed
        // symbols, so the pattern check refuses it.
        assertEquals("The password needs at least 5 characters, with a letter, a digit and one of @#$%^&+=!", signUp(screen));
        type(screen, R.id.edt_signup_password, "Secret@1");
        type(screen, R.id.edt_signup_password_confirm, "Secret@1");
        type(screen, R.id.et_phone, "12345");
        assertEquals("Please enter a valid mobile number", signUp(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.et_phone, "55012345");
        screen.findViewById(R.id.txt_signup).performClick();
        // The form is now fully valid and reaches the server, which the test expects to already
        // hold this email. The test waits for the progress dialog to close before reading the
        // toast, and the screen stays open.
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
