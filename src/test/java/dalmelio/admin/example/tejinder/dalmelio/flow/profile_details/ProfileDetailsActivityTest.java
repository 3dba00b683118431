/*
 * Drives the profile screen and the screens it opens through Robolectric, against the backend that
 * AppTestCase provides. Each test signs in a fresh customer, builds a screen, and waits for the
 * shared progress dialog to close before reading views; the tests treat that closing as the
 * server's answer. The editor and CameraUtil are not started by the system. Each is built by hand
 * from the intent the profile screen recorded, and its result goes back with receiveResult, so the
 * whole chain runs in one JVM. The profile-edited flag lives in the process-wide AppConfig, so it
 * is cleared after every test.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.profile_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.AppConfig;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.change_password.ChangePasswordActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.edit_profile.EditProfileActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, and the editor and camera screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest extends AppTestCase {
    /** A one-pixel PNG, as the crop screen writes it. */
    private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * AppConfig keeps this flag for the whole process, so it must be reset here, or one test's
     * edit would still count as pending when the next test builds its screen.
     */
    @After
    public void noEditPending() {
        AppConfig.accessor.setProfileEdited(false);
    }

    /**
     * Polls until the shared progress dialog is hidden, which the tests take as the pending
     * request having been answered; if the dialog is already hidden it returns at once.
     */
    private static void answered() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    /**
     * setup() runs create, start and resume, and the wait covers the first profile load, so
     * callers can read the filled views straight away.
     */
    private static ProfileDetailsActivity open() {
        ProfileDetailsActivity screen = Robolectric.buildActivity(ProfileDetailsActivity.class).setup().get();
        answered();
        return screen;
    }

    /** Taps a dialog's list item; the dialog answers on the main looper. */
    private static void choose(Activity screen, int opener, int item) {
        // The opener must show an AlertDialog with a list, or the cast on the next line fails;
        // item is passed as both position and id.
        screen.findViewById(opener).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Item clicks are handled through the main looper, so it is drained here before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheProfileAndReloadsItAfterAnEditInItsEditor() {
        // The returned PrefsStore is the session the screens read and write, so later assertions
        // compare the views and the saved values against it.
        PrefsStore session = signInNewCustomer();
        // The controller is kept as well as the activity, so the same screen can be paused and
        // resumed later to make it load again.
        ActivityController<ProfileDetailsActivity> controller = Robolectric.buildActivity(ProfileDetailsActivity.class).setup();
        ProfileDetailsActivity screen = controller.get();
        answered();
        assertEquals("Test Customer", text(screen, R.id.txt_name_profile));
        assertEquals(session.getEmail(), text(screen, R.id.txt_email));
        assertEquals("71%", text(screen, R.id.txt_profile_percentage));
        screen.findViewById(R.id.txt_changepassword).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // When the password screen is opened from the profile, no "from" extra is sent.
        assertNull(change.getStringExtra("from"));

        screen.findViewById(R.id.txt_complete_profile).performClick();
        // The editor is built from the intent the profile screen started, so its fields come from
        // the extras that screen passed.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Customer", text(editor, R.id.et_lastname));
        assertTrue(text(editor, R.id.et_phone).startsWith("5550"));
        assertFalse(editor.findViewById(R.id.et_email).isEnabled());
        ((TextView) editor.findViewById(R.id.et_firstname)).setText("Rana");
        choose(editor, R.id.txt_select_gender, 1);
        assertEquals("Female", text(editor, R.id.txt_select_gender));
        editor.findViewById(R.id.txt_update_profile).performClick();
        // The first save is refused with a toast because no date of birth has been picked, so the
        // check happens before any request.
        assertEquals("Please enter your date of birth", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.txt_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March; the editor writes
        // day/month/year, which gives 5/3/2000.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/2000", text(editor, R.id.txt_dob));
        editor.findViewById(R.id.txt_update_profile).performClick();
        // The editor finishes itself only after the update succeeds, so waiting on isFinishing
        // puts the session checks after the server's answer.
        waitFor(editor::isFinishing);
        assertEquals("Rana Customer", session.getName());
        assertEquals("Female", session.getGender());

        // Pausing and resuming the same screen after the edit makes it fetch the profile again, as
        // the new name and percentage show.
        controller.pause().resume();
        answered();
        assertEquals("Rana Customer", text(screen, R.id.txt_name_profile));
        assertEquals("85%", text(screen, R.id.txt_profile_percentage));
    }

    @Test
    public void aPhotoTakenAndCroppedInTheCameraScreenIsUploadedAndCanBeRemoved() throws Exception {
        PrefsStore session = signInNewCustomer();
        ProfileDetailsActivity screen = open();
        // List item 0 starts CameraUtil for a result; its intent is kept both to build that screen
        // and to return its result later.
        choose(screen, R.id.profile_edit_image, 0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Permissions are granted before CameraUtil is built, because it sends its capture request
        // during setup and the next lines read that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        CameraUtil util = Robolectric.buildActivity(CameraUtil.class, camera).setup().get();
        // The capture answers OK with no data, and CameraUtil then starts the crop step, whose
        // intent is read next.
        shadowOf(util).receiveResult(shadowOf(util).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(util).getNextStartedActivityForResult().intent;
        File cropped = new File(util.getCacheDir(), "cropped.png");
        // The crop result is given as a file URI in the app cache holding the PNG bytes, which is
        // the file path CameraUtil reads.
        Files.write(cropped.toPath(), PHOTO);
        shadowOf(util).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        assertEquals(Activity.RESULT_OK, shadowOf(util).getResultCode());
        // CameraUtil's result intent goes back to the profile screen as the camera result, and
        // that starts the upload.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, shadowOf(util).getResultIntent());
        answered();
        // The backend stores the picture under the user's id, so the saved image URL ends with
        // that id's file name.
        assertTrue(session.getProfileImage().endsWith("/img/u" + session.getUserId() + ".png"));
        assertEquals("85%", text(screen, R.id.txt_profile_percentage));

        // List item 1 removes the photo, which empties the session image and brings the percentage
        // back to its first value.
        choose(screen, R.id.profile_edit_image, 1);
        answered();
        assertEquals("", session.getProfileImage());
        assertEquals("71%", text(screen, R.id.txt_profile_percentage));
    }

    @Test
    public void aCropReturnedInlineIsKept() {
        // Only CAMERA is granted, because this path reads no file from storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraUtil util = Robolectric.buildActivity(CameraUtil.class).setup().get();
        shadowOf(util).receiveResult(shadowOf(util).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // This crop result carries a Bitmap under "data" instead of a URI, and CameraUtil must
        // still finish with RESULT_OK.
        Intent inline = new Intent().putExtra("data", BitmapFactory.decodeByteArray(PHOTO, 0, PHOTO.length));
        shadowOf(util).receiveResult(shadowOf(util).getNextStartedActivityForResult().intent, Activity.RESULT_OK, inline);
        assertEquals(Activity.RESULT_OK, shadowOf(util).getResultCode());
    }

    @Test
    public void aRefusedEditSentAgainByRetryShowsTheFormAgain() throws Exception {
        // The session email is blanked and an address the backend already holds is typed, so the
        // update is refused on the server.
        signInNewCustomer().setEmail("");
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, new Intent().putExtra("firstname", "Rana")
                .putExtra("lastname", "Ali").putExtra("usermobileno", "55501234").putExtra("usergender", "Female").putExtra("userdob", "5/3/2000")).setup().get();
        ((TextView) editor.findViewById(R.id.et_email)).setText("sara@example.com");
        try {
            // The first save is made offline so it fails and shows the retry view; finally brings
            // the network back even if the click throws.
            network(false);
            editor.findViewById(R.id.txt_update_profile).performClick();
            answered();
        } finally {
            network(true);
        }
        // Retry sends the same update again, now online. The server's refusal arrives as a dialog,
        // and the form must be visible again instead of the retry view.
        editor.findViewById(R.id.retry).performClick();
        answered();
        assertEquals("This email is already registered", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(editor.findViewById(R.id.checkout_scrollview).isShown());
    }

    @Test
    public void logoutEndsTheSessionAtTheShop() {
        PrefsStore session = signInNewCustomer();
        // Id and token are read before logout, because logout clears them from the session.
        String userId = session.getUserId(), token = session.getUserToken();
        session.setPhoneNumber("55501234");
        ProfileDetailsActivity screen = open();
        screen.findViewById(R.id.txt_logout).performClick();
        // Logout finishes after a server call, so the test waits until it has started the next
        // screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Joining the three values checks in one assertion that id, token and phone number are all
        // empty.
        assertEquals("", session.getUserId() + session.getUserToken() + session.getPhoneNumber());

        StatusModel[] me = new StatusModel[1];
        // Calling the API with the old token and getting 401 shows that the session ended on the
        // server, not only in the local prefs.
        RetrofitClient.INSTANCE.getUserDetails(userId, token).subscribe(m -> me[0] = m);
        waitFor(() -> me[0] != null);
        assertEquals(401, me[0].getStatus());
        // Putting the stale id and token back makes the profile screen send them, and it answers
        // by asking the user to log in.
        session.setUserId(userId);
        session.setUserToken(token);
        open();
        assertEquals("Please login to continue", ShadowToast.getTextOfLatestToast());
    }
}
