/*
 * Covers the order details screen for the customer's own order and for an order that belongs to
 * another customer. ordered places a real cash-on-delivery order: it adds to the cart, saves an
 * address and then places the order. details opens the screen with a transaction id, the order id
 * plus "-1", and waits for either the loaded order or an alert. Later steps of the first test rely
 * on earlier ones: help is tapped only after the call-centre number has loaded, and the screen is
 * reopened only after the cancel.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.order_details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.PrefsStore;
import com.production.qtsouq.R;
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
public class OrderDetailsActivityTest extends AppTestCase {
    /** A bag of nuts bought cash on delivery, through the call the payment screen makes. */
    private static StatusResponse ordered(PrefsStore s) {
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
        String address = call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Test", "+974-55501234", "Street 5", "1", "101", "1", "amal@example.com"))
                .getStatus_Response().getShip_addr_id();
        // The order's StatusResponse is returned so that callers can read its order id.
        return call(RetrofitClient.INSTANCE.placeOrder(s.getUserId(), "1", DEVICE, "2", address, "1", "", "", "", "", "")).getStatus_Response();
    }

    private static OrderDetailsActivity details(String transaction) {
        OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("transaction_id", transaction)).setup().get();
        // Either outcome ends the wait: a loaded order shows "#" in its id line, and a refused one
        // raises an AlertDialog.
        waitFor(() -> text(screen, R.id.txt_order_id).contains("#") || ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        return screen;
    }

    @Test
    public void anOrderShowsItsPricesAndCanBeInvoicedCalledAboutAndCancelled() {
        PrefsStore s = signInNewCustomer();
        // The currency is set so that every price is shown with the QR prefix.
        s.setCurrency("QR");
        String order = ordered(s).getOrderID();
        OrderDetailsActivity screen = details(order + "-1");
        assertEquals("Order id #" + order, text(screen, R.id.txt_order_id));
        assertEquals("Mixed Nuts 500g", text(screen, R.id.txt_order_details));
        assertEquals("Street 5, West Bay, Doha. Mobile +974-55501234", text(screen, R.id.txt_address));
        // The three amounts are joined so that one assertion covers them all: a subtotal of 30.0
        // plus shipping of 10.0 gives a total of 40.0.
        assertEquals("QR 30.0 QR 10.0 QR 40.0", text(screen, R.id.txt_subtotal) + " " + text(screen, R.id.txt_shippingfree) + " " + text(screen, R.id.txt_grandtotal));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_cancel).getVisibility());

        // getCallCenterNumber throws UninitializedPropertyAccessException until the number has
        // loaded, so the exception is treated as "not yet".
        waitFor(() -> {
            try {
                return screen.getCallCenterNumber() != null;
            } catch (kotlin.UninitializedPropertyAccessException notYet) {
                return false;
            }
        });
        screen.findViewById(R.id.txt_needhelp).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+974-44001234", dial.getAction() + " " + dial.getDataString());

        screen.findViewById(R.id.rel_email_invoice).performClick();
        // The invoice toast names the signed-in customer's email.
        waitFor(() -> ("The invoice was sent to " + s.getEmail()).equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.txt_cancel).performClick();
        waitFor(() -> "Your order was cancelled".equals(ShadowToast.getTextOfLatestToast()));

        // The details are fetched again, so the cancelled status comes from the server and the
        // Cancel button is hidden.
        OrderDetailsActivity again = details(order + "-1");
        assertEquals("Cancelled", text(again, R.id.txt_order_delivered));
        assertEquals(View.GONE, again.findViewById(R.id.txt_cancel).getVisibility());
    }

    @Test
    public void anOrderThatIsNotTheCustomersIsRefused() {
        // One new customer places the order, then a second new customer signs in, so the screen is
        // asked for someone else's order.
        StatusResponse other = ordered(signInNewCustomer());
        signInNewCustomer();
        OrderDetailsActivity screen = details(other.getOrderID() + "-1");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Order not found", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The order body stays hidden behind the alert.
        assertEquals(View.GONE, screen.findViewById(R.id.scrollview_order_details).getVisibility());
    }
}
