/*
 * Robolectric tests for the change-password screen with a signed-in customer. update fills the
 * three fields, presses the button and returns the latest toast as text. Checks made on the device
 * answer with a toast, while refusals from the backend come as an alert once the progress dialog
 * has closed, which refusal reads. Success is confirmed by logging in with the new password.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.change_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends AppTestCase {
    private static String update(ChangePasswordActivity screen, String current, String fresh, String confirm) {
        ((TextView) screen.findViewById(R.id.et_current_pass)).setText(current);
        ((TextView) screen.findViewById(R.id.et_new_pass)).setText(fresh);
        ((TextView) screen.findViewById(R.id.et_confirm_pass)).setText(confirm);
        screen.findViewById(R.id.txt_update_password).performClick();
        // String.valueOf turns a missing toast into the text "null". Toasts are not reset here, so
        // an earlier toast could still be returned.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String refusal() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aSignedInCustomerChangesTheirPassword() {
        PrefsStore session = signInNewCustomer();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The current-password field is shown for a signed-in customer.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_current_pass).getVisibility());
        // The test takes Secret@1 to be the new customer's current password; the wrong-password
        // case below depends on the same value.
        update(screen, "Secret@1", "Newer@22", "Newer@22");
        waitFor(screen::isFinishing);
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());

        StatusModel[] login = new StatusModel[1];
        // A login with the new password answering 200 shows that the change reached the backend,
        // not only the screen.
        RetrofitClient.INSTANCE.loginUser(session.getEmail(), "Newer@22", DEVICE, "token").subscribe(m -> login[0] = m);
        waitFor(() -> login[0] != null);
        assertEquals(200, login[0].getStatus());
    }

    @Test
    public void aMissingWrongOrWeakPasswordIsRefused() {
        signInNewCustomer();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertEquals("Please enter your current password", update(screen, "", "Newer@22", "Newer@22"));
        // Both ab@1 (4 characters) and abcdef1 (7) are refused with the minimumlen message, while
        // the 8-character Newer@22 is accepted.
        assertEquals(screen.getString(R.string.minimumlen), update(screen, "Secret@1", "ab@1", "ab@1"));
        assertEquals(screen.getString(R.string.minimumlen), update(screen, "Secret@1", "abcdef1", "abcdef1"));
        // A wrong current password passes the checks on the device, and the backend then refuses
        // it with an alert.
        update(screen, "Wrong@1", "Newer@22", "Newer@22");
        assertEquals("The current password is incorrect", refusal());
        // A confirmation that differs is also reported by alert after a round trip, not by a
        // toast.
        update(screen, "Secret@1", "Newer@22", "Newer@23");
        assertEquals("Passwords do not match", refusal());
        // None of the refusals closes the screen.
        assertFalse(screen.isFinishing());
    }
}
