/*
 * Drives the coupon screen. open(...) builds it from an intent, waits for the shared progress
 * dialog to close, then lets the main looper run briefly so posted list work completes. apply(...)
 * enters a code, presses apply and returns the toast that press caused. The tests cover listing
 * the offers and applying a tapped one, whose amount, id and code come back in the result intent.
 * They also cover a screen opened without a product, a guest sent to log in, and refusals for an
 * empty code, an unknown code and an unmet minimum order.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.AppTestCase;
import app.util.DialogHolder;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest extends AppTestCase {
    /** The coupon screen as product details opens it for one size of a product. */
    private static CouponActivity openForProduct() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)
                .putExtra("product_id", "101").putExtra("delivery_id", "0").putExtra("size_id", "1011");
        return open(intent);
    }

    private static CouponActivity open(Intent intent) {
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        // Loading counts as done once DialogHolder's progress dialog stops showing. The extra 100
        // ms of looper time runs work the screen posted after that.
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** A finger's tap on a list row, which the screen's RecyclerItemClickListener turns into a click. */
    private static void tap(Activity screen, int list, int position) {
        // A second of looper time after the tap runs whatever the click listener posts before the
        // test asserts.
        tap((RecyclerView) screen.findViewById(list), position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String apply(CouponActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.coupon_codes)).setText(code);
        // Toasts are reset first so that waitFor only sees a toast caused by this press, not one
        // left over from an earlier call.
        ShadowToast.reset();
        screen.findViewById(R.id.txt_apply).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theOffersAreListedAndATappedOneAppliesToTheProduct() {
        signInNewCustomer();
        CouponActivity screen = openForProduct();
        // The count in the heading matches the adapter's two offers.
        assertEquals("Available deals (2)", text(screen, R.id.txt_coupon_available_deals));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_coupons)).getAdapter().getItemCount());
        tap(screen, R.id.recycler_coupons, 0);
        // Tapping the first offer copies its code into the entry field.
        assertEquals("SAVE10", text(screen, R.id.coupon_codes));

        screen.findViewById(R.id.txt_apply).performClick();
        waitFor(screen::isFinishing);
        // The screen finishes with result code 200 and the coupon's amount, id and code as string
        // extras. CheckOutActivityTest feeds this same result back into checkout.
        assertEquals(200, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("4.5", result.getStringExtra("couponAmount"));
        assertEquals("1", result.getStringExtra("couponId"));
        assertEquals("SAVE10", result.getStringExtra("couponCode"));
    }

    @Test
    public void missingWrongOrUnmetCodesAndGuestsAreRefused() {
        CouponActivity offers = open(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        // Without product extras the code-entry section is hidden.
        assertEquals(View.GONE, offers.findViewById(R.id.l1_coupon_code).getVisibility());

        // No one is signed in yet, so apply shows a sign-in dialog. The last shown dialog is taken
        // because earlier screens in this test also showed dialogs.
        CouponActivity guest = openForProduct();
        ((EditText) guest.findViewById(R.id.coupon_codes)).setText("SAVE10");
        guest.findViewById(R.id.txt_apply).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog login = (AlertDialog) shown.get(shown.size() - 1);
        login.findViewById(R.id.button_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        signInNewCustomer();
        CouponActivity screen = openForProduct();
        // Each refusal is a toast, and the screen stays open throughout.
        assertEquals("Please enter a coupon code", apply(screen, ""));
        assertEquals("Invalid coupon code NOPE", apply(screen, "NOPE"));
        assertEquals("This coupon needs an order of QR 100 or more", apply(screen, "FLAT20"));
        assertFalse(screen.isFinishing());
    }
}
