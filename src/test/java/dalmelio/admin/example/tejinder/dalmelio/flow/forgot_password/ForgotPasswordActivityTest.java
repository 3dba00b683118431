/*
 * Runs the forgot-password flow end to end against the backend, then checks its input rules. A
 * customer is registered first and the saved session is wiped. Their email then goes through
 * ForgotPasswordActivity, the code screen, ChangePasswordActivity and finally LoginActivity with
 * the new password. Each screen is built from the intent captured from the one before, so a wrong
 * extra breaks every later step.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.forgot_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.change_password.ChangePasswordActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.OTPVerificationActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends AppTestCase {
    /**
     * The six one-digit code fields, in the order the code is typed.
     */
    private static final int[] DIGITS = {R.id.et_otp_one, R.id.et_otp_two, R.id.et_otp_three, R.id.et_otp_four, R.id.et_otp_five, R.id.et_otp_six};

    private static void type(Activity screen, int view, String text) {
        ((TextView) screen.findViewById(view)).setText(text);
    }

    private static void submit(ForgotPasswordActivity screen, String email) {
        type(screen, R.id.et_forgot_email, email);
        screen.findViewById(R.id.txt_forgot_submit).performClick();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeAndTheNewOneLogsIn() {
        PrefsStore customer = signInNewCustomer();
        String email = customer.getEmail(), userId = customer.getUserId();
        // The email and user id are read before the stored preferences are cleared, so the flow
        // runs with no session.
        RuntimeEnvironment.getApplication().getSharedPreferences("DALMELIO", 0).edit().clear().commit();

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        submit(forgot, email);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it afterwards.
        waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals("The code was sent", ShadowToast.getTextOfLatestToast());
        Intent code = shadowOf(forgot).getNextStartedActivity();
        assertEquals(OTPVerificationActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("forgotpassword", code.getStringExtra("from"));
        // The intent carries the user id, the phone number and the code itself, and the test types
        // that code back in.
        assertEquals(userId, code.getStringExtra("forgotUserId"));
        String mobile = code.getStringExtra("phonenumber");
        assertTrue(mobile, mobile.startsWith("5550"));

        OTPVerificationActivity verify = Robolectric.buildActivity(OTPVerificationActivity.class, code).setup().get();
        // The number is passed without its country code; the screen adds the +974- prefix when it
        // shows it.
        assertEquals("Enter the code we sent to +974-" + mobile, ((TextView) verify.findViewById(R.id.txt_with_phone_no)).getText().toString());
        String otp = code.getStringExtra("otp");
        for (int i = 0; i < 6; i++) type(verify, DIGITS[i], otp.substring(i, i + 1));
        verify.findViewById(R.id.txt_get_otp).performClick();
        // The correct code opens the reset screen as soon as it is submitted, since the test
        // checks it with no waiting.
        Intent reset = shadowOf(verify).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(userId, reset.getStringExtra("forgotUserId"));

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, reset).setup().get();
        // When the screen is reached with forgotUserId, the current-password field is hidden.
        assertEquals(View.GONE, change.findViewById(R.id.relative_current_pass).getVisibility());
        type(change, R.id.et_new_pass, "Fresh@123");
        type(change, R.id.et_confirm_pass, "Fresh@123");
        change.findViewById(R.id.txt_update_password).performClick();
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals("Your password was updated, please login", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("from_splash", false));
        // The login intent clears the task, so Back cannot return to the code or reset screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        type(again, R.id.e_name, email);
        type(again, R.id.e_password, "Fresh@123");
        again.findViewById(R.id.txt_submit).performClick();
        waitFor(again::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownOrMalformedEmailGetsNoCode() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Both an empty and a malformed address are refused with a toast before any request is
        // sent.
        submit(forgot, "");
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        submit(forgot, "nobody.example.com");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        // nanoTime makes an address that no account has.
        submit(forgot, "nobody" + System.nanoTime() + "@example.com");
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("No account is registered with this email", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // An unknown address only gets an alert; no code screen is started.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
