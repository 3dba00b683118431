/*
 * Walks AddNewShippingAddressActivity through its flows against the test backend: editing an
 * address reached from checkout, adding one through field validation, losing the network while
 * zones or areas load, and filling the address from the device location via MapsActivity. Screens
 * are chained by taking the Intent each activity started from its shadow and building the next
 * activity with it, so the flow runs from checkout to the address book, into this form and back.
 * What the shop stored is read straight through RetrofitClient to confirm what the form sent.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address.MyShippingAddressActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.AddressList;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewShippingAddressActivityTest extends AppTestCase {
    /**
     * Waits until the spinner's adapter holds exactly count entries, then idles the main looper
     * 100 ms so a selection made after loading settles before the caller reads it.
     */
    private static Spinner loaded(Activity screen, int spinner, int count) {
        Spinner s = screen.findViewById(spinner);
        waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return s;
    }

    private static void fill(Activity screen, String first, String last, String email, String phone, String address) {
        // Fields and values are paired by index, so the two arrays must stay in the same order.
        int[] fields = {R.id.et_firstname_address, R.id.et_lastname_address, R.id.et_email_address, R.id.et_phone_address, R.id.et_add_address};
        String[] values = {first, last, email, phone, address};
        for (int i = 0; i < fields.length; i++) ((TextView) screen.findViewById(fields[i])).setText(values[i]);
    }

    /** The address as the shop keeps it. */
    private static String saved(PrefsStore s) {
        // Takes the first address the backend holds for the user and joins map address, area, zone
        // and default flag, e.g. "Tower 3, Al Sadd, Doha, 1".
        AddressList a = call(RetrofitClient.INSTANCE.getShippingAddress(s.getUserId())).getStatus_Response().getAddress().get(0);
        return a.getMap_address() + ", " + a.getArea_name() + ", " + a.getZone_name() + ", " + a.is_default();
    }

    private static Intent fromCart() {
        // Extras of a CheckOutActivity opened from the cart; amounts are display strings such as
        // "QR 40", not numbers.
        return new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class).putExtra("userType", "1").putExtra("noOfItems", "1")
                .putExtra("deliverycharge", "QR 10").putExtra("subTotalAmount", "QR 30").putExtra("couponAmount", "")
                .putExtra("totalAmount", "QR 40").putExtra("deliveryId", "1").putExtra("codavailable", "1");
    }

    /** The address list that opens this screen has shown the shared progress dialog, which a failure here closes. */
    private static void progressShownBefore() {
        // Creates the dialog on a throwaway activity without showing it; it only has to exist.
        DialogHolder.Companion.showProgressDialog(Robolectric.buildActivity(Activity.class).setup().get(), false);
    }

    private static Intent fromBook() {
        // Base Intent for the form with ship_addr_id "0", shared by the add-flow tests; the
        // checkout test adds "from" and "CheckDefault" extras on top.
        return new Intent().putExtra("ship_addr_id", "0").putExtra("user_type", "1").putExtra("title", "Add new address").putExtra("isdefault", "0");
    }

    @Test
    public void anAddressEditedDuringCheckoutKeepsItsZoneAndAreaAndIsShippedTo() {
        PrefsStore s = signInNewCustomer();
        s.setCurrency("QR");
        // Fills the cart with one item and saves one address before checkout opens, so checkout
        // has an address to show and the edit form later has its zone and area to preselect.
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
        call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Bint Test", "+974-55501234", "Home St", "1", "102", "1", "amal@example.com"));
        ActivityController<CheckOutActivity> checkout = Robolectric.buildActivity(CheckOutActivity.class, fromCart()).setup();
        // Checkout loads the address asynchronously; the saved name appearing in txt_name shows it
        // has arrived.
        waitFor(() -> text(checkout.get(), R.id.txt_name).equals("Amal Bint Test"));
        checkout.get().findViewById(R.id.txt_change_address).performClick();
        // Tapping change address starts the address book for a result, and that Intent builds the
        // book.
        MyShippingAddressActivity book = Robolectric.buildActivity(MyShippingAddressActivity.class, shadowOf(checkout.get()).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = book.findViewById(R.id.recycler_address_list);
        waitFor(() -> list.getAdapter() != null);
        // Laid out by hand so position 0 has a view holder whose edit button can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_edit_address_page).performClick();
        AddNewShippingAddressActivity screen = Robolectric.buildActivity(AddNewShippingAddressActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        // Editing preselects the saved place: the city spinner loads 4 zones with "Doha" selected,
        // then the area spinner loads 2 areas with "Al Sadd" selected.
        assertEquals("Doha", loaded(screen, R.id.spinner_city, 4).getSelectedItem());
        assertEquals("Al Sadd", loaded(screen, R.id.spinner_location, 2).getSelectedItem());
        ((TextView) screen.findViewById(R.id.et_add_address)).setText("New Home St");
        // Earlier started activities are cleared so the wait below sees only the one that
        // submitting starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.txt_payment_address).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The backend holds the new street while area, zone and default flag are unchanged.
        assertEquals("New Home St, Al Sadd, Doha, 1", saved(s));
        MyShippingAddressActivity reloaded = Robolectric.buildActivity(MyShippingAddressActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The reloaded address book is expected to finish by itself here, returning control to
        // checkout.
        waitFor(reloaded::isFinishing);
        // Pausing and resuming checkout makes it show the edited address, combining area, street
        // and phone.
        checkout.pause().resume();
        assertEquals("Area: Al Sadd\nNew Home St Mobile:+974-55501234", text(checkout.get(), R.id.txt_address));
        assertEquals("Amal Bint Test", text(checkout.get(), R.id.txt_name));
    }

    @Test
    public void anAddressAddedAtCheckoutIsCheckedThenSentWithItsZoneAndArea() {
        PrefsStore s = signInNewCustomer();
        // Opened from checkout, the form is expected to finish with a result rather than open the
        // address book.
        Intent fromCheckout = fromBook().putExtra("from", "checkout").putExtra("CheckDefault", "CheckDefault");
        AddNewShippingAddressActivity screen = Robolectric.buildActivity(AddNewShippingAddressActivity.class, fromCheckout).setup().get();
        Spinner zones = loaded(screen, R.id.spinner_city, 4);
        View submit = screen.findViewById(R.id.txt_payment_address);
        // Validation stops at the first failing check, in this order: empty first name, then email
        // format ("amal@" fails), then a missing city.
        submit.performClick();
        assertEquals("Please enter your first name", ShadowToast.getTextOfLatestToast());
        fill(screen, "Amal", "Test", "amal@", "+974-55501234", "Tower 3");
        submit.performClick();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_email_address)).setText("amal@example.com");
        submit.performClick();
        assertEquals("Please choose your city", ShadowToast.getTextOfLatestToast());
        // A 404 for the user's addresses shows the refused submits sent nothing.
        assertEquals(404, call(RetrofitClient.INSTANCE.getShippingAddress(s.getUserId())).getStatus());

        // Choosing the second zone loads 2 areas, and the second area is then chosen.
        select(zones, 1);
        select(loaded(screen, R.id.spinner_location, 2), 1);
        submit.performClick();
        waitFor(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        // Result code 1 with the name extra joining first and last names, plus the address line
        // and area name.
        assertEquals("1 Amal Test, Tower 3, Al Sadd", shadowOf(screen).getResultCode() + " " + result.getStringExtra("name") + ", "
                + result.getStringExtra("address") + ", " + result.getStringExtra("areaName"));
        // The stored default flag is 1 even though the Intent's isdefault extra was "0".
        assertEquals("Tower 3, Al Sadd, Doha, 1", saved(s));
    }

    /**
     * Every text field is valid, so the only thing blocking submission is that no zone has been
     * chosen.
     */
    private static void asksForTheCity(Activity screen) {
        fill(screen, "Amal", "Test", "amal@example.com", "+974-55501234", "Tower 3");
        screen.findViewById(R.id.txt_payment_address).performClick();
        assertEquals("Please choose your city", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutItsZonesLoadedTheFormAsksForTheCity() throws Exception {
        signInNewCustomer();
        progressShownBefore();
        // The finally block always turns the network back on, so a failed wait cannot leave later
        // tests offline.
        network(false);
        AddNewShippingAddressActivity screen;
        try {
            screen = Robolectric.buildActivity(AddNewShippingAddressActivity.class, fromBook()).setup().get();
            waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            network(true);
        }
        // Zones never loaded, so no city could be chosen and the form still refuses.
        asksForTheCity(screen);
    }

    @Test
    public void withoutItsAreasLoadedTheFormAsksForTheCity() throws Exception {
        signInNewCustomer();
        progressShownBefore();
        AddNewShippingAddressActivity screen = Robolectric.buildActivity(AddNewShippingAddressActivity.class, fromBook()).setup().get();
        Spinner zones = loaded(screen, R.id.spinner_city, 4);
        network(false);
        try {
            // Picking a zone starts the area request, which fails offline; a zone without an area
            // still gets the city prompt.
            select(zones, 1);
            waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            network(true);
        }
        asksForTheCity(screen);
    }

    /** The device's geocoder: answers what is set here, records where it was asked about. */
    @Implements(Geocoder.class)
    public static class PlacedGeocoder {
        /**
         * Static so a test can set the answer before MapsActivity queries and read the queried
         * point afterwards.
         */
        static List<Address> found = Collections.emptyList();
        /**
         * Stays null until getFromLocation is called.
         */
        static double[] asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The max argument is ignored; the whole found list is returned.
            asked = new double[]{latitude, longitude};
            return found;
        }
    }

    @Test
    @Config(shadows = PlacedGeocoder.class)
    public void theDevicesLocationBecomesTheAddressOnceLocationIsAllowed() throws Exception {
        PrefsStore s = signInNewCustomer();
        AddNewShippingAddressActivity screen = Robolectric.buildActivity(AddNewShippingAddressActivity.class, fromBook()).setup().get();
        loaded(screen, R.id.spinner_city, 4);
        screen.findViewById(R.id.txt_use_geo).performClick();
        // Tapping the geo option first requests fine location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is recorded in the shadow application, and the permission callback is
        // delivered by hand with request code 1.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the form starts MapsActivity for a result; its Intent is reused below.
        ShadowActivity.IntentForResult map = shadowOf(screen).getNextStartedActivityForResult();

        // With no location fix and an empty geocoder answer, MapsActivity sets no result Intent.
        assertNull(shadowOf(Robolectric.buildActivity(MapsActivity.class, map.intent).setup().get()).getResultIntent());

        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.2854);
        here.setLongitude(51.531);
        here.setTime(System.currentTimeMillis());
        // GPS is enabled with a last known fix stamped with the current time.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address place = new Address(Locale.ENGLISH);
        place.setAddressLine(0, "Corniche Street, Doha");
        PlacedGeocoder.found = Collections.singletonList(place);
        Activity maps = Robolectric.buildActivity(MapsActivity.class, map.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        // The geocoder was asked about exactly the fix's coordinates, within 1e-9.
        assertArrayEquals(new double[]{25.2854, 51.531}, PlacedGeocoder.asked, 1e-9);

        // MapsActivity's result is handed back to the form by hand, filling edt_txt_addres with
        // the geocoded line.
        shadowOf(screen).receiveResult(map.intent, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
        assertEquals("Corniche Street, Doha", text(screen, R.id.edt_txt_addres));
        screen.findViewById(R.id.button_edit_address_page).performClick();
        ((TextView) screen.findViewById(R.id.edt_txt_addres)).setText("Corniche Street 7, Doha");
        // The address line is left empty and no zone is chosen, yet with a map address set the
        // submit goes through; the saved row below has empty area and zone names.
        fill(screen, "Amal", "Test", "amal@example.com", "+974-55501234", "");
        shadowOf(screen).clearNextStartedActivities();
        progressShownBefore();
        // Offline, submitting shows the no_internet_add_new_address panel rather than a toast.
        network(false);
        try {
            screen.findViewById(R.id.txt_payment_address).performClick();
            waitFor(() -> screen.findViewById(R.id.no_internet_add_new_address).getVisibility() == View.VISIBLE);
        } finally {
            network(true);
        }
        // With the network back, retry resubmits and then opens the address book.
        screen.findViewById(R.id.retry).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MyShippingAddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Corniche Street 7, Doha, , , 1", saved(s));
        // The retry's progress dialog goes with the screen, which the list opened over it closes
        DialogHolder.Companion.getDialog().dismiss();
    }
}
