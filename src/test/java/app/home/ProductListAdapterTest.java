/*
 * Checks ProductListAdapter's rows inside a bare host activity: a deal's countdown text and its
 * tick, and that a reused row drops the previous product's timer and prices. Products are built by
 * reflection from 33 values with only a few set, and all share the fixed NOW, so the expected
 * countdowns are exact. Rows are laid out by hand, and the tests advance the main looper to move
 * the timers.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListAdapterTest extends AppTestCase {
    /**
     * Every product's current time; the expected countdowns are measured from it, not from the
     * device clock.
     */
    private static final String NOW = "2026-01-05 09:00:00";

    /** A product as the shop sends it, a deal when it has an expiry. */
    private static ProductList product(String price, String sale, String expiry) throws Exception {
        // 33 values for the constructor; all start as empty strings, and only the indexes below
        // are filled.
        Object[] fields = new Object[33];
        Arrays.fill(fields, "");
        fields[1] = "Cotton Crew T-Shirt";
        fields[3] = "4";
        fields[4] = "2";
        fields[5] = price;
        fields[6] = sale;
        fields[7] = "25%";
        fields[8] = backend().baseUrl() + "img/p101.png";
        fields[20] = "0";
        fields[28] = expiry == null ? "" : expiry;
        fields[29] = NOW;
        ProductList product = (ProductList) ProductList.class.getConstructors()[0].newInstance(fields);
        // The shop leaves both times out when there is no deal, and Moshi leaves them null
        if (expiry == null) for (String time : new String[] {"deal_expire", "current_time"}) {
            Field field = ProductList.class.getDeclaredField(time);
            field.setAccessible(true);
            field.set(product, null);
        }
        return product;
    }

    private static RecyclerView shown(List<ProductList> products) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // With no item animator, a changed item rebinds in place on the same view instead of
        // moving through a second holder.
        list.setItemAnimator(null);
        list.setAdapter(new ProductListAdapter(products, host));
        // Laid out once on creation, so rows exist for findViewByPosition.
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        // Width exactly 1080 px and height at most 8000 px; the list is then placed at its
        // measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Idling runs the tasks posted during binding before the test reads the rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView view(RecyclerView list, int position, int id) {
        return list.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    @Test
    public void aDealsRowCountsDownTheTimeLeft() throws Exception {
        // The time from NOW to each expiry is 1 d 2 h 3 min 4 s, 1 d 0 h 5 min 0 s, 12 h and 5 min
        // 30 s, which covers the day, hour and minute forms.
        String[] expiries = {"2026-01-06 11:03:04", "2026-01-06 09:05:00", "2026-01-05 21:00:00", "2026-01-05 09:05:30"};
        // Each pair: the time left at the first tick, or a second less once the clock has moved on.
        String[][] left = {{"1:2:3:4", "1:2:3:3"}, {"1:0:5:0", "1:0:4:59"}, {"12:0:0", "11:59:59"}, {"5:30", "5:29"}};
        String[] unit = {"Days", "Days", "Hours", "Minutes"};
        List<ProductList> deals = new ArrayList<>();
        for (String expiry : expiries) deals.add(product("60", "45", expiry));
        RecyclerView list = shown(deals);
        for (int i = 0; i < left.length; i++) {
            assertEquals(View.VISIBLE, view(list, i, R.id.dealTimer).getVisibility());
            // Either value is accepted, because a tick may already have passed between binding and
            // this check.
            assertLeft(view(list, i, R.id.dealTimer), left[i][0] + " " + unit[i] + " left", left[i][1] + " " + unit[i] + " left");
        }
        // 61 s of looper time moves the first deal from 1:2:3:4 to 1:2:2:3 and the last from 5:30
        // to 4:29, each with one second of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertLeft(view(list, 0, R.id.dealTimer), "1:2:2:3 Days left", "1:2:2:2 Days left");
        assertLeft(view(list, 3, R.id.dealTimer), "4:29 Minutes left", "4:28 Minutes left");
    }

    private static void assertLeft(TextView timer, String... either) {
        assertTrue(timer.getText().toString(), Arrays.asList(either).contains(timer.getText().toString()));
    }

    @Test
    public void aReusedRowStopsTheLastDealsTimerAndShowsItsOwnPrices() throws Exception {
        // A mutable list, because the test swaps the product at position 0 and notifies the
        // adapter.
        List<ProductList> products = new ArrayList<>(Arrays.asList(product("60", "45", "2026-01-06 11:03:04")));
        RecyclerView list = shown(products);
        View row = list.getLayoutManager().findViewByPosition(0);
        TextView timer = row.findViewById(R.id.dealTimer), offer = row.findViewById(R.id.txt_product_offer_price);
        assertLeft(timer, "1:2:3:4 Days left", "1:2:3:3 Days left");
        // The text at the moment the deal is replaced, which must not change afterwards.
        String lastDeal = timer.getText().toString();

        // Equal prices and no expiry: both the timer and the offer price must be hidden.
        products.set(0, product("45", "45", null));
        list.getAdapter().notifyItemChanged(0);
        layOut(list);
        // The same view object, so the rebind reused the row that ran the deal's timer.
        assertSame(row, list.getLayoutManager().findViewByPosition(0));
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.GONE, offer.getVisibility());
        // Five seconds later the text is still the old deal's, so its timer no longer writes into
        // the reused row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(lastDeal, timer.getText().toString());

        // Price 60 over sale 45, still with no expiry, brings the offer price back on the same
        // row.
        products.set(0, product("60", "45", null));
        list.getAdapter().notifyItemChanged(0);
        layOut(list);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // The actual-price view shows 45, the second price argument, after a leading space.
        assertEquals(" 45", view(list, 0, R.id.txt_product_actual_price).getText().toString());
    }
}
