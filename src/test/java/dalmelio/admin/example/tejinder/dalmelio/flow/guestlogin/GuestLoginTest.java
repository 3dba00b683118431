/*
 * Tests the guest checkout path against the backend. fromCart() builds the cart's extras,
 * guestDetails() fills in the guest form, and askForCode() lets OTPActivity request a code and
 * returns whatever screen it starts next. The code verification screen is then fed the code from
 * that intent to reach CheckOutActivity. Other cases cover a rejected phone number, an email that
 * is already registered, and the 90-second expiry with a resent code.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.util.DialogHolder;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends AppTestCase {
    private static final int[] DIGITS = {R.id.et_otp_one, R.id.et_otp_two, R.id.et_otp_three, R.id.et_otp_four, R.id.et_otp_five, R.id.et_otp_six};

    /** What the cart hands the guest screen for a standard delivery. */
    private static Intent fromCart() {
        // Amounts travel as display strings with the currency prefix, and are passed through
        // unchanged to checkout.
        return new Intent(RuntimeEnvironment.getApplication(), GuestLoginActivity.class).putExtra("noOfItems", "1")
                .putExtra("deliverycharge", "QR 10.0").putExtra("subTotalAmount", "QR 45.0").putExtra("couponAmount", "QR 0")
                .putExtra("totalAmount", "QR 55.0").putExtra("deliveryId", "1").putExtra("couponId", "1").putExtra("couponCode", "SAVE10")
                .putExtra("codavailable", "1");
    }

    /**
     * Returns null when the form is refused, because no screen is started.
     */
    private static Intent guestDetails(String email, String phone) {
        GuestLoginActivity guest = Robolectric.buildActivity(GuestLoginActivity.class, fromCart()).setup().get();
        ((TextView) guest.findViewById(R.id.et_guest_name)).setText("Omar Guest");
        ((TextView) guest.findViewById(R.id.et_guest_email_id)).setText(email);
        ((TextView) guest.findViewById(R.id.et_guest_phone)).setText(phone);
        guest.findViewById(R.id.txt_guest_login).performClick();
        return shadowOf(guest).getNextStartedActivity();
    }

    /** The OTP screen asks the shop to send a code, then starts the next screen. */
    private static Intent askForCode(Intent details) {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, details).setup().get();
        otp.findViewById(R.id.txt_get_otp).performClick();
        // The code request is asynchronous, so the test waits until a next screen has been
        // started.
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return shadowOf(otp).getNextStartedActivity();
    }

    private static void enter(Activity screen, String code) {
        // Positions past the code's length are set to empty, so a short code leaves the last
        // fields blank.
        for (int i = 0; i < DIGITS.length; i++) ((TextView) screen.findViewById(DIGITS[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        screen.findViewById(R.id.txt_get_otp).performClick();
    }

    private static String wrong(String code) {
        // Keeps the first five digits and bumps the last one modulo 10, so a code ending in 9 ends
        // in 0 instead. This assumes a six-digit numeric code.
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    @Test
    public void aGuestConfirmsTheirPhoneWithTheCodeAndGoesOnToCheckout() {
        Intent verify = askForCode(guestDetails("omar" + System.nanoTime() + "@example.com", "55012345"));
        assertEquals(OTPVerificationActivity.class.getName(), verify.getComponent().getClassName());
        String code = verify.getStringExtra("otp"), guestUserId = verify.getStringExtra("guestUserId");
        assertFalse(guestUserId.isEmpty());
        OTPVerificationActivity screen = Robolectric.buildActivity(OTPVerificationActivity.class, verify).setup().get();
        // Five digits are refused as incomplete before the code is compared.
        enter(screen, code.substring(0, 5));
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
        enter(screen, wrong(code));
        assertEquals("The code is wrong", ShadowToast.getTextOfLatestToast());
        // A wrong code starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        enter(screen, code);
        assertTrue(screen.isFinishing());
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(guestUserId, checkout.getStringExtra("guestUserId"));
        // Checkout receives the guest's user id and userType "2", with the cart totals and coupon
        // code passed through.
        assertEquals("2", checkout.getStringExtra("userType"));
        assertEquals("QR 55.0 SAVE10", checkout.getStringExtra("totalAmount") + " " + checkout.getStringExtra("couponCode"));
    }

    @Test
    public void aBadNumberIsRefusedAndARegisteredEmailIsSentToLogin() {
        // A five-digit number is refused before any screen is started.
        assertNull(guestDetails("sara@example.com", "12345"));
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        Intent login = askForCode(guestDetails("sara@example.com", "55012345"));
        // An already registered email sends the guest to LoginActivity instead of the code screen.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Email is already registered, please sign in to continue with the same email id.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCodeRunsOutAfterNinetySecondsAndAResentOneWorks() {
        Intent verify = askForCode(guestDetails("omar" + System.nanoTime() + "@example.com", "55012345"));
        OTPVerificationActivity screen = Robolectric.buildActivity(OTPVerificationActivity.class, verify).setup().get();
        View resend = screen.findViewById(R.id.txt_resend_otp);
        // Resend stays disabled while the code is valid; moving the looper clock 91 seconds ends
        // the 90-second window and enables it.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(resend.isEnabled());
        enter(screen, verify.getStringExtra("otp"));
        // Once the window has passed, even the original code is refused.
        assertEquals("The code is wrong", ShadowToast.getTextOfLatestToast());

        resend.performClick();
        assertFalse(resend.isEnabled());
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        // getOtp() gives the code from the resend, so the new code is accepted and leads to
        // checkout.
        enter(screen, screen.getOtp());
        assertEquals(CheckOutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
