/*
 * Tests the shipping address list, both as a screen of its own and as the picker that checkout
 * starts for a result. Each test signs in a new customer and adds only the addresses it needs
 * through RetrofitClient, so the rows are predictable. open waits until the list has an adapter or
 * the empty message is visible. row measures and lays the RecyclerView out at 1080 pixels wide so
 * that view holders exist for the requested positions. The tests then check which address comes
 * back, how checkout shows it, and when the screen finishes.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShippingAddressActivityTest extends AppTestCase {
    /**
     * Adds one address for the signed-in user and returns the id the server assigned to it.
     * isDefault is "1" or "0". The area and zone ids later appear on screen by name.
     */
    private static String address(PrefsStore s, String name, String mobile, String text, String isDefault, String area, String zone) {
        return call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", name, mobile, text, isDefault, area, zone, "amal@example.com"))
                .getStatus_Response().getShip_addr_id();
    }

    /** A default home in West Bay, then an office in Muaither. */
    private static String[] homeAndOffice(PrefsStore s) {
        // Order matters: the default home is created first and sits at index 0; the office comes
        // second and is the one the first test picks.
        return new String[]{address(s, "Amal Home", "+974-55501234", "Home St", "1", "101", "1"), address(s, "Amal Office", "+974-55509999", "Office St", "0", "201", "2")};
    }

    private static MyShippingAddressActivity open(Intent intent) {
        MyShippingAddressActivity screen = Robolectric.buildActivity(MyShippingAddressActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_address_list);
        waitFor(() -> list.getAdapter() != null || screen.findViewById(R.id.txt_no_address).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_address_list);
        // AT_MOST 4000 lets a short list grow tall enough to bind every row. A position that is
        // not bound gives a null view holder, and reading itemView from it throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anotherAddressPickedFromTheListIsTheOneCheckoutShipsTo() {
        PrefsStore s = signInNewCustomer();
        s.setCurrency("QR");
        // A cart item is added first so that checkout has an order to ship.
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
        String office = homeAndOffice(s)[1];
        // Checkout is built with the extras it expects on opening; only the address side of it is
        // asserted below.
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class).putExtra("userType", "1").putExtra("noOfItems", "1")
                .putExtra("deliverycharge", "QR 10").putExtra("subTotalAmount", "QR 30").putExtra("couponAmount", "")
                .putExtra("totalAmount", "QR 40").putExtra("deliveryId", "1").putExtra("codavailable", "1");
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, fromCart).setup().get();
        // Checkout loads the default address asynchronously, so the test waits until the default
        // address's name is shown before asking to change it.
        waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.txt_name).equals("Amal Home"));
        checkout.findViewById(R.id.txt_change_address).performClick();
        // The intent that checkout started for a result is reused to open the picker, so the
        // picker sees exactly what checkout sent.
        ShadowActivity.IntentForResult change = shadowOf(checkout).getNextStartedActivityForResult();

        MyShippingAddressActivity screen = open(change.intent);
        View home = row(screen, 0), other = row(screen, 1);
        assertEquals("Amal Home", text(home, R.id.txt_name_address));
        assertTrue(((RadioButton) home.findViewById(R.id.readio_button_address_page)).isChecked());
        assertEquals("Mobile: +974-55509999", text(other, R.id.txt_mobileno_address));
        // Tapping the radio button of a non-default row is expected to finish the picker at once,
        // with that address as the result.
        other.findViewById(R.id.readio_button_address_page).performClick();
        assertTrue(screen.isFinishing());

        // Robolectric does not hand the result back on its own, so the picker's result code and
        // intent are fed to checkout by hand.
        shadowOf(checkout).receiveResult(change.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Amal Office", text(checkout.getWindow().getDecorView(), R.id.txt_name));
        // Checkout's address text puts the area name on the first line, then the street and the
        // mobile number.
        assertEquals("Area: Muaither\nOffice St Mobile:+974-55509999", text(checkout.getWindow().getDecorView(), R.id.txt_address));
        checkout.findViewById(R.id.txt_submit).performClick();
        // Submitting passes the picked office id on as addressId, not the default's id.
        assertEquals(office, shadowOf(checkout).getNextStartedActivity().getStringExtra("addressId"));
    }

    @Test
    public void scrollingALongListPicksNoAddress() {
        PrefsStore s = signInNewCustomer();
        // Ten addresses, with only the first one the default, give more rows than a 200-pixel list
        // can show.
        for (int i = 0; i < 10; i++) address(s, "Amal " + i, "+974-5550120" + i, "Street " + i, i == 0 ? "1" : "0", "101", "1");
        MyShippingAddressActivity screen = open(new Intent());
        RecyclerView list = screen.findViewById(R.id.recycler_address_list);
        // The height is fixed at 200 pixels so the list can scroll. Thirty steps down and thirty
        // back up pass over every row and rebind recycled views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        for (int step = 0; step < 60; step++) list.scrollBy(0, step < 30 ? 100 : -100);
        // Rebinding rows while scrolling must not count as a pick, because a pick would finish the
        // screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deliverHereReturnsTheDefaultAddress() {
        PrefsStore s = signInNewCustomer();
        String home = homeAndOffice(s)[0];
        // Opened with from set to payment, the Deliver here button is expected to return the
        // default address.
        MyShippingAddressActivity screen = open(new Intent().putExtra("from", "payment"));
        screen.findViewById(R.id.txt_deliver_here).performClick();
        assertTrue(screen.isFinishing());
        // A picked address comes back with result code 2.
        assertEquals(2, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        // The extras are joined into one string so that a single assertion shows every field that
        // differs. The area name is derived from the area id given when the address was added.
        assertEquals(home + " Amal Home, Home St, +974-55501234, West Bay", picked.getStringExtra("ship_addr_id") + " " + picked.getStringExtra("name") + ", "
                + picked.getStringExtra("address") + ", " + picked.getStringExtra("phoneNumber") + ", " + picked.getStringExtra("areaName"));
    }

    @Test
    public void withoutAddressesTheListSaysSoAndWithoutASessionTheScreenCloses() {
        signInNewCustomer();
        MyShippingAddressActivity empty = open(new Intent());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_address).getVisibility());
        // With no addresses, Deliver here has nothing to return and the screen stays open.
        empty.findViewById(R.id.txt_deliver_here).performClick();
        assertFalse(empty.isFinishing());

        // An empty user id counts as signed out: the rebuilt screen finishes during setup and
        // shows a toast.
        new PrefsStore(RuntimeEnvironment.getApplication()).setUserId("");
        MyShippingAddressActivity signedOut = Robolectric.buildActivity(MyShippingAddressActivity.class, new Intent()).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals("Please log in to continue", ShadowToast.getTextOfLatestToast());
    }
}
