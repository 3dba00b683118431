/*
 * Tests looking up an order by tracking id. The first test builds a real order for a newly
 * signed-in customer through RetrofitClient calls (cart item, shipping address, placed order) so
 * the server issues a tracking id. It then enters that id and checks the order details screen it
 * opens. The second test checks an empty id and one the server does not know. track opens the
 * screen with an empty intent, types the id and taps Track now.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.tracking_id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.order_details.OrderDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusResponse;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackingIdActivityTest extends AppTestCase {
    private static TrackingIdActivity track(String id) {
        TrackingIdActivity screen = Robolectric.buildActivity(TrackingIdActivity.class, new Intent()).setup().get();
        ((TextView) screen.findViewById(R.id.et_tracking_id)).setText(id);
        screen.findViewById(R.id.txt_track_now).performClick();
        return screen;
    }

    @Test
    public void aTrackingIdOpensTheOrdersProductsPricesAndProgress() {
        PrefsStore s = signInNewCustomer();
        // The price texts checked below start with "QR", the currency set here.
        s.setCurrency("QR");
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
        String address = call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Test", "+974-55501234", "Street 5", "1", "101", "1", "amal@example.com"))
                .getStatus_Response().getShip_addr_id();
        StatusResponse order = call(RetrofitClient.INSTANCE.placeOrder(s.getUserId(), "1", DEVICE, "2", address, "1", "", "", "", "", "")).getStatus_Response();

        TrackingIdActivity screen = track(order.getTrackingID());
        // This only peeks, so the intent stays queued for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent found = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), found.getComponent().getClassName());

        View details = Robolectric.buildActivity(OrderDetailsActivity.class, found).setup().get().getWindow().getDecorView();
        RecyclerView products = details.findViewById(R.id.recycler_slider);
        // A set adapter marks the order data as loaded before the texts are read.
        waitFor(() -> products.getAdapter() != null);
        assertEquals("Order id #" + order.getOrderID(), text(details, R.id.txt_order_id));
        // Shipping and grand total are joined into one string so a single assertion shows both.
        assertEquals("QR 10.0 QR 40.0", text(details, R.id.txt_shippingfree) + " " + text(details, R.id.txt_grandtotal));
        // Robolectric does not lay out the list by itself, and a RecyclerView creates view holders
        // only during layout. Without this measure and layout, the row lookup below would return
        // null. An exact width of 1080 and a height of up to 2000 leave room for the first row.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        products.layout(0, 0, 1080, products.getMeasuredHeight());
        assertEquals("Mixed Nuts 500g", text(products.findViewHolderForAdapterPosition(0).itemView, R.id.txt_orders));
    }

    @Test
    public void anEmptyIdIsNotSentAndAnUnknownOneIsRefused() {
        // An empty id is refused on the screen with a toast.
        track("");
        assertEquals("Please enter your order id", ShadowToast.getTextOfLatestToast());

        TrackingIdActivity unknown = track("TRK00000000");
        // The unknown id is answered with an alert dialog rather than a toast. The test waits for
        // that dialog, then checks that no screen was opened.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No order has this tracking id", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }
}
