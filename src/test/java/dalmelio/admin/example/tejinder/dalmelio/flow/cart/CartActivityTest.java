/*
 * Robolectric tests for the cart screen against the test backend. Each test signs in a customer
 * with an empty cart and seeds the cart through RetrofitClient.addToCart. It then opens
 * CartActivity and waits for the progress dialog to close. Rows are read after idling the main
 * looper. Spinners choose the delivery type and time slot, and toastAfter and lastAlert capture
 * messages. submit returns the activity the submit button started, or null. The tests check
 * subtotals, delivery fees, coupons, scheduled delivery, guest sign-in, and the cases that stop an
 * order from going on to checkout.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest extends AppTestCase {
    /** A customer whose cart starts empty: a first sign-in takes over what the test device's guest cart held. */
    private static PrefsStore customer() {
        // The session from this first sign-in is dropped; only the second customer is used.
        signInNewCustomer();
        PrefsStore session = signInNewCustomer();
        // The currency is set to QR so that every amount on the screen and in the checkout extras
        // is shown as "QR" followed by the number.
        session.setCurrency("QR");
        return session;
    }

    private static void add(PrefsStore session, String product, String size, String quantity) {
        StatusModel[] answer = new StatusModel[1];
        // The answer goes into a one-element array because the lambda may only capture effectively
        // final locals. The call runs asynchronously, so waitFor polls until it is set.
        RetrofitClient.INSTANCE.addToCart(session.getUserToken(), product, size, DEVICE, "2", "1", session.getUserId(), quantity).subscribe(m -> answer[0] = m);
        waitFor(() -> answer[0] != null);
        assertEquals(200, answer[0].getStatus());
    }

    private static CartActivity open() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Opening the cart starts a load, and the progress dialog closing marks that the rows and
        // totals are in place.
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        return cart;
    }

    private static View row(Activity screen, int position) {
        // Idling for 100 ms lets pending adapter and layout work run, so the holder at position
        // exists; an unlaid-out row would make this throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) screen.findViewById(R.id.recycler_cart)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // The spinner's selection listener is reached through the main looper, so idling lets it
        // update fees and totals before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String toastAfter(Runnable click) {
        // The reset means the wait below is satisfied only by a toast raised by this click, not by
        // one left from an earlier step.
        ShadowToast.reset();
        click.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is walked from newest to oldest, and the first AlertDialog still showing is
        // returned. This skips date pickers and dismissed alerts; null means none is open.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    private static Intent submit(Activity cart) {
        cart.findViewById(R.id.txt_submit).performClick();
        // This is null when the click started no activity, which is how a refused submit is
        // detected.
        return shadowOf(cart).getNextStartedActivity();
    }

    @Test
    public void theCartListsItsRowsAndTheDeliveryTypeAddsItsFeeToTheOrder() {
        PrefsStore session = customer();
        add(session, "101", "1011", "3");
        CartActivity cart = open();
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.recycler_cart)).getAdapter().getItemCount());
        assertEquals("Cotton Crew T-Shirt - Qatar", ((TextView) row(cart, 0).findViewById(R.id.txt_cart_title)).getText().toString());
        assertEquals("3", ((TextView) row(cart, 0).findViewById(R.id.txt_cart_quant)).getText().toString());
        assertEquals("Red", ((TextView) row(cart, 0).findViewById(R.id.txt_product_color)).getText().toString());
        // Three items of product 101 give a subtotal of QR 135, and with no delivery type chosen
        // the order total is the same.
        assertEquals("QR 135", text(cart, R.id.txt_total));
        assertEquals("QR 135", text(cart, R.id.txt_order_total));

        // Delivery type 1 adds a QR 10 fee, so 135 + 10 = 145.
        select(cart, R.id.spinner_type, 1);
        assertEquals("QR 10", text(cart, R.id.txt_delivery));
        assertEquals("QR 145", text(cart, R.id.txt_order_total));

        // The extras carry the cart's figures to checkout as the formatted strings shown on
        // screen.
        Intent checkout = submit(cart);
        assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("1", checkout.getStringExtra("userType"));
        assertEquals("1", checkout.getStringExtra("noOfItems"));
        assertEquals("QR 135", checkout.getStringExtra("subTotalAmount"));
        assertEquals("QR 10", checkout.getStringExtra("deliverycharge"));
        assertEquals("QR 145", checkout.getStringExtra("totalAmount"));
        assertEquals("1", checkout.getStringExtra("deliveryId"));
        assertEquals("1", checkout.getStringExtra("codavailable"));

        // Tapping a row's title opens the product details and records that product's id in the
        // session.
        row(cart, 0).findViewById(R.id.txt_cart_title).performClick();
        assertEquals(ProductDetailsActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", session.getProductId());
    }

    @Test
    public void plusAndMinusChangeTheQuantityWithinStockAndRemoveEmptiesTheCart() throws Exception {
        PrefsStore session = customer();
        add(session, "104", "1041", "4");
        CartActivity cart = open();
        // The cart already holds the 4 items that are in stock, so plus is refused with a toast.
        assertEquals("Only 4 items are in stock", toastAfter(() -> row(cart, 0).findViewById(R.id.img_cart_plus).performClick()));

        // Minus goes to the backend: 3 items give QR 6900.00, so each costs 2300.00, and 4 later
        // give 9200.00.
        assertEquals("Your cart was updated", toastAfter(() -> row(cart, 0).findViewById(R.id.img_cart_minus).performClick()));
        assertEquals("3", ((TextView) row(cart, 0).findViewById(R.id.txt_cart_quant)).getText().toString());
        assertEquals("QR 6900.00", text(cart, R.id.txt_total));
        assertEquals("QR 6900.00", text(cart, R.id.txt_order_total));
        network(false);
        try {
            // Offline, the failed update reports an error toast, and the progress dialog is closed
            // again rather than left showing.
            assertTrue(toastAfter(() -> row(cart, 0).findViewById(R.id.img_cart_plus).performClick()).startsWith("Error"));
            assertFalse(DialogHolder.Companion.getProgressDialog().isShowing());
        } finally {
            network(true);
        }
        assertEquals("Your cart was updated", toastAfter(() -> row(cart, 0).findViewById(R.id.img_cart_plus).performClick()));
        assertEquals("4", ((TextView) row(cart, 0).findViewById(R.id.txt_cart_quant)).getText().toString());
        assertEquals("QR 9200.00", text(cart, R.id.txt_total));

        // Removing the only row shows the empty view, hides submit, and sets the session's cart
        // count to "0".
        assertEquals("Removed from your cart", toastAfter(() -> row(cart, 0).findViewById(R.id.rel_cart_delete).performClick()));
        waitFor(() -> cart.findViewById(R.id.cart_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.txt_submit).getVisibility());
        assertEquals("0", session.getCartCount());
    }

    @Test
    public void aCouponLowersTheOrderTotalAndRemovingItKeepsTheDeliveryFee() {
        PrefsStore session = customer();
        add(session, "101", "1011", "3");
        CartActivity cart = open();
        // A coupon can only be requested after a delivery type is chosen.
        assertEquals("Please choose a delivery type", toastAfter(() -> cart.findViewById(R.id.apply_coupon).performClick()));
        select(cart, R.id.spinner_type, 1);

        cart.findViewById(R.id.apply_coupon).performClick();
        Intent ask = shadowOf(cart).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("1", ask.getStringExtra("delivery_id"));
        // The coupon screen is built from the intent the cart started. Its result is then handed
        // back with receiveResult, as the system would on return.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, ask).setup().get();
        ((EditText) coupons.findViewById(R.id.coupon_codes)).setText("SAVE10");
        coupons.findViewById(R.id.txt_apply).performClick();
        waitFor(coupons::isFinishing);
        shadowOf(cart).receiveResult(ask, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("SAVE10", text(cart, R.id.txt_apply_code));
        // The coupon takes a tenth of the QR 135 subtotal, 13.50, so the total is 135 + 10 − 13.50
        // = 131.50.
        assertEquals("QR -13.50", text(cart, R.id.txt_coupon_applied));
        assertEquals("QR 131.50", text(cart, R.id.txt_order_total));

        Intent checkout = submit(cart);
        assertEquals("QR 131.50", checkout.getStringExtra("totalAmount"));
        assertEquals("QR -13.50", checkout.getStringExtra("couponAmount"));
        assertEquals("1", checkout.getStringExtra("couponId"));
        assertEquals("SAVE10", checkout.getStringExtra("couponCode"));

        // Pressing apply while a coupon is set shows an alert whose positive button removes the
        // coupon. The total goes back to 135 + 10 = 145.
        cart.findViewById(R.id.apply_coupon).performClick();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QR 145", text(cart, R.id.txt_order_total));
        assertEquals("Apply coupon", text(cart, R.id.txt_apply_code));
        assertEquals(View.GONE, cart.findViewById(R.id.txt_coupon_applied).getVisibility());
    }

    @Test
    public void scheduledDeliveryIsRefusedWithoutADateAndATime() {
        PrefsStore session = customer();
        add(session, "101", "1011", "3");
        CartActivity cart = open();
        // Delivery type 3 shows the date and time controls and makes the total QR 150, so its fee
        // is 15.
        select(cart, R.id.spinner_type, 3);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.del_types).getVisibility());
        assertEquals("QR 150", text(cart, R.id.txt_order_total));
        // Submit checks the date before the time, so each missing field is reported in turn.
        assertEquals("Please choose a delivery date", toastAfter(() -> submit(cart)));

        // A date two days ahead is chosen in the picker, and its positive button applies it once
        // the looper is idled.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        Runnable pickDate = () -> {
            cart.findViewById(R.id.relative_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        };
        pickDate.run();
        // The label uses the dd-MM-yyyy pattern, and the same string goes to checkout as
        // scheduleDate.
        String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        assertEquals(date, text(cart, R.id.txt_select_date));
        assertEquals("Please choose a delivery time", toastAfter(() -> submit(cart)));

        // Position 2 of the time spinner is the 12:00 PM - 03:00 PM slot.
        select(cart, R.id.spinner_time, 2);
        Intent checkout = submit(cart);
        assertEquals(date, checkout.getStringExtra("scheduleDate"));
        assertEquals("12:00 PM - 03:00 PM", checkout.getStringExtra("scheduleTime"));
        assertEquals("3", checkout.getStringExtra("deliveryId"));

        // the slot kept while another type was chosen is the one that goes on
        select(cart, R.id.spinner_type, 1);
        select(cart, R.id.spinner_type, 3);
        pickDate.run();
        assertEquals("12:00 PM - 03:00 PM", submit(cart).getStringExtra("scheduleTime"));
    }

    @Test
    public void aGuestsLoginKeepsTheCartOpenAndReloadsItOnSuccess() {
        PrefsStore guest = customer();
        // Clearing the user id and token makes the cart behave as a guest's, so the item below is
        // added without an account.
        guest.setUserId("");
        guest.setUserToken("");
        add(guest, "108", "1081", "2");
        CartActivity cart = open();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.txt_login).getVisibility());
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.recycler_cart)).getAdapter().getItemCount());
        select(cart, R.id.spinner_type, 1);
        cart.findViewById(R.id.apply_coupon).performClick();
        // A guest asking for a coupon gets an alert with a sign-in button, and that button opens
        // LoginActivity.
        lastAlert().findViewById(R.id.button_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        cart.findViewById(R.id.txt_login).performClick();
        Intent login = shadowOf(cart).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(cart.isFinishing());
        // The current adapter is kept so that the wait can notice the reload by the arrival of a
        // new adapter instance.
        Object before = ((RecyclerView) cart.findViewById(R.id.recycler_cart)).getAdapter();
        signInNewCustomer();
        // RESULT_OK from the login screen makes the cart reload. The item added as a guest is then
        // listed for the signed-in customer, and the login link is hidden.
        shadowOf(cart).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.recycler_cart)).getAdapter() != before);
        assertEquals(View.GONE, cart.findViewById(R.id.txt_login).getVisibility());
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.recycler_cart)).getAdapter().getItemCount());
        assertEquals("Mixed Nuts 500g - Qatar", ((TextView) row(cart, 0).findViewById(R.id.txt_cart_title)).getText().toString());
    }

    @Test
    public void anEmptyCartNoDeliveryTypeAndNoCashOnDeliveryHoldTheOrderBack() {
        PrefsStore session = customer();
        CartActivity empty = open();
        // A signed-in customer with nothing in the cart sees the empty view and no login link.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cart_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.txt_login).getVisibility());

        add(session, "104", "1041", "1");
        CartActivity cart = open();
        // With no delivery type chosen, submit starts nothing and warns with an alert that names
        // the product in the cart.
        assertNull(submit(cart));
        AlertDialog warning = lastAlert();
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("Smartphone X"));
        assertEquals("Please choose a delivery type", toastAfter(() -> warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        // the warning is given once; with a delivery type the order goes on to checkout
        select(cart, R.id.spinner_type, 2);
        Intent checkout = submit(cart);
        assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
        // The order is allowed to go on, but codavailable is "0" for this cart, against "1" for
        // the cart in the first test.
        assertEquals("0", checkout.getStringExtra("codavailable"));
        assertEquals("2", checkout.getStringExtra("deliveryId"));
    }
}
