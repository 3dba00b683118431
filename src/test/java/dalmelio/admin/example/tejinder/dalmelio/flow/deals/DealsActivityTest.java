package dalmelio.admin.example.tejinder.dalmelio.flow.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealsActivityTest extends AppTestCase {
    /** The progress dialog is kept for the process: each test lets its last answer close it. */
    @After
    public void letTheLastAnswerArrive() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    private static DealsActivity open() throws Exception {
        while (backend().takeRequest(0) != null) { }
        DealsActivity screen = Robolectric.buildActivity(DealsActivity.class).setup().get();
        waitFor(() -> deals(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    private static RecyclerView deals(DealsActivity screen) {
        return screen.findViewById(R.id.recycler_deals);
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void showsTheDealsOfTheDayAndGetDealOpensTheProduct() throws Exception {
        DealsActivity screen = open();
        assertEquals(List.of("offset=0", "limit=10", "filter="), sent("deals-of-day"));
        assertEquals(3, deals(screen).getAdapter().getItemCount());
        View coupon = row(deals(screen), 0), plain = row(deals(screen), 1);
        assertEquals("SAVE10", ((TextView) coupon.findViewById(R.id.lable_deals_qtsummer)).getText().toString());
        assertEquals(View.GONE, coupon.findViewById(R.id.getdeals).getVisibility());
        assertEquals("Smartphone X", ((TextView) plain.findViewById(R.id.txt_deals_title)).getText().toString());

        plain.findViewById(R.id.getdeals).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("104", new PrefsStore(screen).getProductId());
    }

    @Test
    public void theFilterDialogNarrowsTheDealsToTheChosenCategory() throws Exception {
        DealsActivity screen = open();
        screen.findViewById(R.id.fab).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recy_deals_filter_by) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView filters = filter.findViewById(R.id.recy_deals_filter_by);
        assertEquals(4, filters.getAdapter().getItemCount());
        View electronics = row(filters, 1);
        assertEquals("Electronics (1)", ((TextView) electronics.findViewById(R.id.txt_deals_filter_name)).getText().toString());

        while (backend().takeRequest(0) != null) { }
        tap(filters, 1);
        assertFalse(filter.isShowing());
        assertEquals(List.of("offset=0", "limit=10", "filter=2"), sent("deals-of-day"));
        waitFor(() -> deals(screen).getAdapter().getItemCount() > 0);
        assertEquals(1, deals(screen).getAdapter().getItemCount());
        assertEquals("Electronics", new PrefsStore(screen).getDealFilter());
    }

    @Test
    public void withoutANetworkItSaysSo() throws IOException {
        try {
            network(false);
            DealsActivity screen = Robolectric.buildActivity(DealsActivity.class).setup().get();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        } finally {
            network(true);
        }
    }
}
