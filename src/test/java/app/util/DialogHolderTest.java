/*
 * Drives the single progress dialog held by DialogHolder.Companion. It checks that showing again
 * builds a new dialog and dismisses the old one, and that the boolean argument decides whether the
 * dialog is shown at all. After each call the dialog is read back through getProgressDialog,
 * because the holder keeps only the latest one.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import app.AppTestCase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogHolderTest extends AppTestCase {
    @Test
    public void showsAndDismissesTheProgressDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DialogHolder.Companion.showProgressDialog(activity, true);
        Dialog first = DialogHolder.Companion.getProgressDialog();
        assertTrue(first.isShowing());

        DialogHolder.Companion.showProgressDialog(activity, true);
        Dialog second = DialogHolder.Companion.getProgressDialog();
        // The second call must not reuse the first Dialog, so a reference kept from earlier goes
        // stale.
        assertNotSame(first, second);
        assertFalse("the earlier dialog is dismissed when replaced", first.isShowing());
        assertTrue(second.isShowing());

        second.dismiss();
        assertFalse(second.isShowing());
    }

    @Test
    public void buildsWithoutShowingWhenNotStarted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DialogHolder.Companion.showProgressDialog(activity, false);
        // With false the dialog is still built, so getProgressDialog returns it, but it is not
        // showing.
        assertFalse(DialogHolder.Companion.getProgressDialog().isShowing());
    }
}
