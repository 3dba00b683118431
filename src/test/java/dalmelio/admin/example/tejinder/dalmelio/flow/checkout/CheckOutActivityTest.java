/*
 * Drives the checkout screen under Robolectric against the server that RetrofitClient reaches.
 * customer(...) signs in a fresh customer with one cart line and, optionally, a shipping address.
 * fromCart() and buyNow(...) build the intent that opens the screen from the cart or as a buy-now
 * purchase, and open(...) waits until the delivery types have loaded. The tests check the shown
 * address and totals, the delivery-type and date checks on submit, coupon apply and removal
 * through CouponActivity's result, guest details surviving a cancelled login, and the refusals for
 * a missing address and a rejected session. Each getNextStartedActivity consumes one launch, so
 * reads must follow the clicks in order.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.payment.PaymentActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.profile_details.ProfileDetailsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckOutActivityTest extends AppTestCase {
    /** A customer with QR 30 of nuts in the cart, and maybe an address. */
    private static PrefsStore customer(boolean address) {
        PrefsStore s = signInNewCustomer();
        s.setCurrency("QR");
        // The item and the address are added through the same API the app uses, with the new
        // customer's id and token, so the checkout screen later loads them from the server rather
        // than from the intent.
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
        // The address is added only when asked for. The no-address test relies on its absence to
        // reach the "Please add a delivery address" refusal.
        if (address) call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Test", "+974-55501234", "Street 5", "1", "101", "1", "amal@example.com"));
        return s;
    }

    /** What the cart hands the checkout for a signed-in customer. */
    private static Intent fromCart() {
        // The extras mirror a signed-in checkout: user type "1", delivery QR 10 plus subtotal QR
        // 30 giving the total QR 40, an empty coupon amount, and cash on delivery allowed. buyNow
        // and the guest test override single extras on top of this intent.
        return new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class).putExtra("userType", "1").putExtra("noOfItems", "1")
                .putExtra("deliverycharge", "QR 10").putExtra("subTotalAmount", "QR 30").putExtra("couponAmount", "")
                .putExtra("totalAmount", "QR 40").putExtra("deliveryId", "1").putExtra("codavailable", "1");
    }

    @Test
    public void showsTheDefaultAddressAndGoesOnToPaymentWithTheCartsAmounts() {
        // The returned session is not needed, because the screen reads the stored session itself.
        customer(true);
        CheckOutActivity screen = Robolectric.buildActivity(CheckOutActivity.class, fromCart()).setup().get();
        // waitFor polls until the address request has answered and filled in the customer's name.
        waitFor(() -> text(screen, R.id.txt_name).equals("Amal Test"));
        // The area name comes back from the server, while the street and the mobile are the ones
        // customer(true) sent.
        assertEquals("Area: West Bay\nStreet 5 Mobile:+974-55501234", text(screen, R.id.txt_address));
        // The shown total equals the intent's QR 40, which is delivery 10 plus subtotal 30.
        assertEquals("QR 40", text(screen, R.id.txt_order_total));
        screen.findViewById(R.id.txt_submit).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Four extras are joined into one string so that a single assertion shows all of them on a
        // mismatch. The delivery id and the total pass through from the intent, the phone comes
        // from the loaded address, and iscod follows codavailable.
        assertEquals("1 QR 40 +974-55501234 1", payment.getStringExtra("deliveryId") + " " + payment.getStringExtra("totalAmount") + " "
                + payment.getStringExtra("phoneNumber") + " " + payment.getStringExtra("iscod"));
    }

    private static CheckOutActivity buyingNow(PrefsStore s) {
        return open(buyNow(s));
    }

    /**
     * The buy-now amounts leave delivery out (QR 30.00 both), because delivery is added only once
     * a type is picked: type 3 later gives 30.00 + 15 = 45.00 and type 1 gives 30.00 + 10 = 40.00.
     * These amounts carry ".00", unlike the cart path.
     */
    private static Intent buyNow(PrefsStore s) {
        s.setProductId("108");
        // The server's buy-now call runs with the real id and token before any test blanks them,
        // so the item exists when the screen loads.
        call(RetrofitClient.INSTANCE.buyNow("108", "1081", DEVICE, "2", "", s.getUserId(), s.getUserToken(), "1"));
        return fromCart().putExtra("subTotalAmount", "QR 30.00").putExtra("totalAmount", "QR 30.00").putExtra("purchaseType", "1")
                .putExtra("sizeId", "1081").putExtra("quantity", "1");
    }

    private static CheckOutActivity open(Intent buyNow) {
        CheckOutActivity screen = Robolectric.buildActivity(CheckOutActivity.class, buyNow).setup().get();
        Spinner types = screen.findViewById(R.id.spinner_type);
        // The spinner reaches four entries only after the delivery-types request answers. Waiting
        // here lets tests select by position without racing the load.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        return screen;
    }

    @Test
    public void aBoughtNowItemNeedsADeliveryTypeAndAScheduledOneADate() {
        CheckOutActivity screen = buyingNow(customer(true));
        Spinner types = screen.findViewById(R.id.spinner_type);
        // Position 3 is the scheduled type. Position 0, the spinner's start, counts as no type, so
        // submitting at once gives the delivery-type toast.
        assertEquals("Scheduled Delivery", types.getAdapter().getItem(3));
        screen.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please choose a delivery type", ShadowToast.getTextOfLatestToast());

        select(types, 3);
        // Choosing the scheduled type sets delivery to QR 15 and the total to 30.00 + 15 = 45.00.
        assertEquals("QR 15 QR 45.00", text(screen, R.id.txt_delivery) + " " + text(screen, R.id.txt_order_total));
        screen.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please choose a delivery date", ShadowToast.getTextOfLatestToast());
        // Without a date, submit stops at the toast and starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a slot kept while another type was chosen is the one that goes on
        select(screen.findViewById(R.id.spinner_time1), 2);
        // Switching to type 1 and back to type 3 must not reset the time slot picked at position
        // 2.
        select(types, 1);
        select(types, 3);
        // The date row opens a DatePickerDialog. Its positive button accepts the date it already
        // shows, and idling the main looper delivers the date callback before submit reads it.
        screen.findViewById(R.id.relative_date1).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.txt_submit).performClick();
        assertEquals("12:00 PM - 03:00 PM", shadowOf(screen).getNextStartedActivity().getStringExtra("scheduleTime"));

        // With type 1 (QR 10) no date is needed. Payment gets purchaseType "1" and the total 30.00
        // + 10 = 40.00.
        select(types, 1);
        screen.findViewById(R.id.txt_submit).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals("1 1 QR 40.00", payment.getStringExtra("deliveryId") + " " + payment.getStringExtra("purchaseType") + " " + payment.getStringExtra("totalAmount"));
    }

    @Test
    public void aCouponComesOffTheTotalThatIsPaidAndCanBeTakenBack() {
        CheckOutActivity screen = buyingNow(customer(true));
        View coupon = screen.findViewById(R.id.apply_coupon_product);
        // The coupon button also needs a delivery type first, so this first click only toasts.
        coupon.performClick();
        assertEquals("Please choose a delivery type", ShadowToast.getTextOfLatestToast());
        select(screen.findViewById(R.id.spinner_type), 1);
        coupon.performClick();
        Intent toCoupons = shadowOf(screen).getNextStartedActivity();
        // The launched intent builds a real CouponActivity so its server check runs. After it
        // finishes, its result code and intent are handed back to checkout through receiveResult,
        // as the system would deliver them.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, toCoupons).setup().get();
        ((TextView) coupons.findViewById(R.id.coupon_codes)).setText("SAVE10");
        coupons.findViewById(R.id.txt_apply).performClick();
        waitFor(coupons::isFinishing);
        shadowOf(screen).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // With type 1 the total is 40.00, and the coupon's 3 off leaves 37.00.
        assertEquals("QR 37.00", text(screen, R.id.txt_order_total));
        screen.findViewById(R.id.txt_submit).performClick();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The payment screen shows the discount as a negative amount next to the reduced total, so
        // both reached it through the intent.
        assertEquals("QR -3.0 QR 37.00", text(payment, R.id.txt_coupon_applied) + " " + text(payment, R.id.txt_order_total));

        // A second coupon click while a coupon is applied asks for confirmation. Accepting it and
        // idling the looper removes the coupon, restores 40.00 and hides the applied-coupon line.
        coupon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QR 40.00", text(screen, R.id.txt_order_total));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_coupon_applied).getVisibility());
    }

    @Test
    public void aGuestWhoLeavesTheCouponsLoginGoesOnAsAGuest() {
        PrefsStore s = customer(true);
        String id = s.getUserId();
        // The intent claims a guest carrying the customer's id. The session's id and token are
        // then blanked, so the screen has only the guest id to go on.
        Intent asGuest = buyNow(s).putExtra("userType", "2").putExtra("guestUserId", id);
        s.setUserId("");
        s.setUserToken("");
        CheckOutActivity screen = open(asGuest);
        screen.findViewById(R.id.apply_coupon_product).performClick();
        // As a guest, the coupon button shows a sign-in prompt. Its sign-in button starts a login,
        // which is answered with RESULT_CANCELED and no data.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_signin).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        select(screen.findViewById(R.id.spinner_type), 1);
        screen.findViewById(R.id.txt_submit).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        // After the cancelled login, payment still gets user type "2" and the original id as
        // guestUserId.
        assertEquals("2 " + id, payment.getStringExtra("userType") + " " + payment.getStringExtra("guestUserId"));
    }

    @Test
    public void noAddressIsAskedForAndARefusedSessionGoesToTheProfile() {
        customer(false);
        AppConfig.accessor.setShipAddressChanged(true); // an address pick that no screen read
        CheckOutActivity screen = Robolectric.buildActivity(CheckOutActivity.class, fromCart()).setup().get();
        // Without an address the name view is hidden, which is the sign that the address load has
        // finished.
        waitFor(() -> screen.findViewById(R.id.txt_name).getVisibility() == View.GONE);
        screen.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please add a delivery address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A second customer with an address has its token replaced, so the server refuses the
        // session.
        PrefsStore s = customer(true);
        s.setUserToken("Bearer expired");
        CheckOutActivity refused = Robolectric.buildActivity(CheckOutActivity.class, fromCart()).setup().get();
        // The refused screen finishes itself, opens the profile screen and toasts a request to log
        // in again.
        waitFor(refused::isFinishing);
        assertEquals(ProfileDetailsActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please login again", ShadowToast.getTextOfLatestToast());
    }
}
