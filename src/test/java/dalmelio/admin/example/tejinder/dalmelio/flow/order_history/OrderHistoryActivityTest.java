/*
 * Tests the order history list. An order placed cash on delivery is listed and opens its details.
 * The review dialog checks its fields and stores a rating. A failed next page can be retried
 * without duplicate rows, and a customer with no orders sees the empty message. ordered signs in a
 * fresh customer before it places the order, so each test sees only its own orders. history waits
 * for rows or the empty message, and firstRow lays the list out so that position 0 has a view
 * holder.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.order_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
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
public class OrderHistoryActivityTest extends AppTestCase {
    /**
     * A new customer is signed in here, so calling this replaces any session set up earlier in the
     * test.
     */
    private static StatusResponse ordered() {
        PrefsStore s = signInNewCustomer();
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
        String address = call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Test", "+974-55501234", "Street 5", "1", "101", "1", "amal@example.com"))
                .getStatus_Response().getShip_addr_id();
        return call(RetrofitClient.INSTANCE.placeOrder(s.getUserId(), "1", DEVICE, "2", address, "1", "", "", "", "", "")).getStatus_Response();
    }

    private static OrderHistoryActivity history() {
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_order_history);
        // getAdapter is dereferenced directly, so the list must have its adapter from setup
        // onward. For a customer without orders, the visible empty message ends the wait.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || screen.findViewById(R.id.txt_no_ordres).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static View firstRow(OrderHistoryActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_order_history);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void anOrderPlacedCashOnDeliveryIsListedAndOpensItsDetails() {
        StatusResponse order = ordered();
        OrderHistoryActivity screen = history();
        View row = firstRow(screen);
        assertEquals("Mixed Nuts 500g", text(row, R.id.order_history_item_name));
        // The row shows the delivery date that the server returned when the order was placed.
        assertEquals("Delivery by " + order.getDeliveryDate(), text(row, R.id.txt_order_status));
        row.findViewById(R.id.relative_order_first).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Details are opened with the order id plus "-1" as the transaction id, the same form used
        // by OrderDetailsActivityTest.
        assertEquals(order.getOrderID() + "-1", details.getStringExtra("transaction_id"));
    }

    @Test
    public void aReviewNeedsTextAndARatingAndThenShowsInTheHistory() {
        ordered();
        OrderHistoryActivity screen = history();
        firstRow(screen).findViewById(R.id.txt_write_review_order).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        View submit = review.findViewById(R.id.txt_review_submit);
        // Submit is pressed first with nothing filled in, then with text only, which checks that
        // text is required before a rating.
        submit.performClick();
        assertEquals("Please write your review", ShadowToast.getTextOfLatestToast());
        ((TextView) review.findViewById(R.id.et_user_review)).setText("Fresh and crunchy");
        submit.performClick();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.ratingbar)).setRating(4f);
        submit.performClick();
        // A successful review finishes the history screen. A freshly built history then shows the
        // stored rating of 4.
        waitFor(screen::isFinishing);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());

        assertEquals(4f, ((RatingBar) firstRow(history()).findViewById(R.id.order_history_rating)).getRating(), 0f);
    }

    @Test
    public void aReviewAfterAClosedOneNeedsItsOwnRatingAndOneThatFailsClosesItsProgress() throws Exception {
        ordered();
        OrderHistoryActivity screen = history();
        View write = firstRow(screen).findViewById(R.id.txt_write_review_order);
        write.performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        ((RatingBar) closed.findViewById(R.id.ratingbar)).setRating(4f);
        // The first dialog is cancelled with a rating of 4 set. The next dialog must not carry
        // that rating over, so it still asks for one.
        closed.cancel();
        write.performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((TextView) review.findViewById(R.id.et_user_review)).setText("Fresh and crunchy");
        review.findViewById(R.id.txt_review_submit).performClick();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());

        ((RatingBar) review.findViewById(R.id.ratingbar)).setRating(5f);
        // Submitting offline must fail. String.valueOf turns an absent toast into the text "null",
        // so the poll keeps running instead of throwing.
        network(false);
        try {
            review.findViewById(R.id.txt_review_submit).performClick();
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        } finally {
            network(true);
        }
        // After the failure, the most recently shown dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRetryAfterTheNextPageFailedListsEachOrderOnce() throws Exception {
        PrefsStore s = signInNewCustomer();
        String address = call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Test", "+974-55501234", "Street 5", "1", "101", "1", "amal@example.com"))
                .getStatus_Response().getShip_addr_id();
        // Each of the eleven orders is cancelled right after it is placed, and the count asserted
        // after the retry is 10.
        for (int i = 0; i < 11; i++) {
            call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), "108", "1081", DEVICE, "2", "", s.getUserId(), "1"));
            String order = call(RetrofitClient.INSTANCE.placeOrder(s.getUserId(), "1", DEVICE, "2", address, "1", "", "", "", "", "")).getStatus_Response().getOrderID();
            call(RetrofitClient.INSTANCE.cancelOrder(order, s.getUserId(), DEVICE, "token", s.getUserToken()));
        }
        OrderHistoryActivity screen = history();
        network(false);
        try {
            // Laying the list out offline binds its rows. The offline panel is expected to appear
            // as a result.
            firstRow(screen);
            waitFor(() -> screen.findViewById(R.id.order_history_no_internet).getVisibility() == View.VISIBLE);
        } finally {
            network(true);
        }
        screen.findViewById(R.id.retry).performClick();
        waitFor(() -> screen.findViewById(R.id.layout_main_order_history).getVisibility() == View.VISIBLE);
        // Ten rows after the retry shows that rows already listed were not added a second time.
        assertEquals(10, ((RecyclerView) screen.findViewById(R.id.recycler_order_history)).getAdapter().getItemCount());
    }

    @Test
    public void aCustomerWithoutOrdersIsToldSo() {
        signInNewCustomer();
        OrderHistoryActivity screen = history();
        // With no orders, the empty message replaces the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_ordres).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_order_history).getVisibility());
    }
}
