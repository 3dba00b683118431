/*
 * Tests LoginActivity with email, Facebook and Google sign-in against the backend. The from_splash
 * extra decides how a successful login ends: true starts DashboardActivity, false returns
 * RESULT_OK to the caller. emailAtTheShop() checks the stored session by asking the backend for
 * that user's email with the kept id and token. The Facebook and Google account state is static,
 * so @After clears it after each test.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {
    @After
    public void signOutOfTheSignInServices() {
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setSignedInAccount(null);
    }

    private static LoginActivity open(boolean fromSplash) {
        // from_splash is always set explicitly, so each test chooses which way a login ends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from_splash", fromSplash);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void login(Activity screen, String email, String password) {
        ((TextView) screen.findViewById(R.id.e_name)).setText(email);
        ((TextView) screen.findViewById(R.id.e_password)).setText(password);
        screen.findViewById(R.id.txt_submit).performClick();
    }

    /** Asks the shop whose session the screen kept. */
    private static String emailAtTheShop(Activity screen) {
        PrefsStore session = new PrefsStore(screen);
        // The stored token must already include the "Bearer " prefix, since it is sent as is.
        assertTrue(session.getUserToken().startsWith("Bearer "));
        // A one-element array lets the lambda hand the answer back, because a lambda cannot assign
        // a local variable.
        StatusModel[] answer = new StatusModel[1];
        RetrofitClient.INSTANCE.getUserDetails(session.getUserId(), session.getUserToken()).subscribe(m -> answer[0] = m);
        waitFor(() -> answer[0] != null);
        return answer[0].getStatus_Response().getUser_email();
    }

    private static String home(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emailLoginKeepsTheSessionThenOpensHomeFromTheStartOrReturnsElsewhere() {
        String email = signInNewCustomer().getEmail();
        // Clearing the preferences drops the session left by the registration, so the login stores
        // its own.
        RuntimeEnvironment.getApplication().getSharedPreferences("DALMELIO", 0).edit().clear().commit();
        LoginActivity fromStart = open(true);
        login(fromStart, email, "Secret@1");
        waitFor(fromStart::isFinishing);
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(email, emailAtTheShop(fromStart));
        assertEquals(DashboardActivity.class.getName(), home(fromStart));

        LoginActivity fromCart = open(false);
        login(fromCart, email, "Secret@1");
        waitFor(fromCart::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(fromCart).getResultCode());
        // From the cart, login only sets a result and finishes; it starts no screen.
        assertNull(shadowOf(fromCart).getNextStartedActivity());
    }

    @Test
    public void anEmailWithAPlusOrASubdomainSignsIn() {
        // The address has a plus tag and a subdomain, which the email check must accept.
        String email = "sara+" + System.nanoTime() + "@mail.example.com";
        call(RetrofitClient.INSTANCE.registerCustomer("Sara", email, "Secret@1", "Secret@1", "+974-55509999", "Female", DEVICE, "token", "2", "1", "Ali"));
        LoginActivity screen = open(false);
        login(screen, email, "Secret@1");
        waitFor(screen::isFinishing);
        assertEquals(email, emailAtTheShop(screen));
    }

    @Test
    public void aFailedFacebookProfileRequestKeepsTheLoginScreen() {
        // The token's first argument is null and only "email" is granted; the profile request then
        // fails and the screen must stay open.
        AccessToken.setCurrentAccessToken(new AccessToken(null, Collections.singleton("email")));
        LoginActivity screen = open(false);
        screen.findViewById(R.id.fb).performClick();
        // Runs the posted work so that any reaction to the failed request has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void facebookSignInTakesTheGraphEmailOrAsksForOne() throws Exception {
        String email = "fay" + System.nanoTime() + "@example.com";
        JSONObject user = new JSONObject().put("id", "fb" + System.nanoTime()).put("name", "Fay Ali").put("first_name", "Fay").put("last_name", "Ali");
        // A copy of user gets the email, so user itself stays without one for the second half.
        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject(user.toString()).put("email", email), Collections.singleton("email")));
        LoginActivity withEmail = open(false);
        withEmail.findViewById(R.id.fb).performClick();
        waitFor(withEmail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withEmail).getResultCode());
        assertEquals("Fay Ali", new PrefsStore(withEmail).getName());
        assertEquals(email, emailAtTheShop(withEmail));

        // A new id and only public_profile give a profile with no email, so the screen shows a
        // dialog asking for one.
        AccessToken.setCurrentAccessToken(new AccessToken(user.put("id", "fb" + System.nanoTime()), Collections.singleton("public_profile")));
        LoginActivity screen = open(true);
        screen.findViewById(R.id.fb).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_cust_name) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.et_cust_name)).setText("2" + email);
        ask.findViewById(R.id.button_signin).performClick();
        waitFor(screen::isFinishing);
        assertEquals("2" + email, emailAtTheShop(screen));
        assertEquals(DashboardActivity.class.getName(), home(screen));
    }

    @Test
    public void googleSignInGoesThroughFirebaseToTheShop() {
        String email = "gil" + System.nanoTime() + "@example.com";
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g" + System.nanoTime(), "id-token-" + email, email, "Gil Bar"));
        LoginActivity screen = open(false);
        screen.findViewById(R.id.r_google_button).performClick();
        // Feeds the started sign-in intent back as a result, the way the Google sign-in screen
        // would answer.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Gil Bar", new PrefsStore(screen).getName());
        assertEquals(email, emailAtTheShop(screen));
    }

    @Test
    public void wrongOrMissingCredentialsAndACancelledGoogleSignInKeepTheUserOut() {
        LoginActivity screen = open(false);
        // Each input error gives its own toast before any request; the wrong password is refused
        // by the backend.
        login(screen, "sara(at)example.com", "Secret@1");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        login(screen, "sara@example.com", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        login(screen, "sara@example.com", "Wrong@1");
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid email or password"));

        screen.findViewById(R.id.r_google_button).performClick();
        // A cancelled Google result must show the failure toast, keep the screen open and store no
        // token.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Google sign in failed:(", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", new PrefsStore(screen).getUserToken());
    }
}
