/*
 * Tests the product list screen under Robolectric against the test backend. Each test opens
 * ProductListActivity with the extras that one of its callers sends. It then reads the form fields
 * of the product-list requests the backend received, and the rows the RecyclerView shows. Requests
 * are matched by their offset field. Earlier requests are therefore drained with takeRequest(0)
 * before any action whose request a test wants to read. The sort and filter dialogs are driven
 * through their views. Each step waits for the shared progress dialog to close, so that no answer
 * from one step lands in the next.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.productList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
import i.a.a.a.a.e.productlist.ProductListAdapter;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest extends AppTestCase {
    /** The progress dialog is kept for the process: each test lets its last answer close it. */
    @After
    public void letTheLastAnswerArrive() {
        // Without this wait, a request still in flight would finish during the next test and close
        // the dialog that test is waiting on.
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    /** Opens the list as its callers do and waits for the first answer; the first request is left to {@link #sentForOffset(String)}. */
    private static ProductListActivity open(Intent intent) throws Exception {
        // Drains every request already received, so the first product-list request read afterwards
        // belongs to this screen.
        while (backend().takeRequest(0) != null) { }
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        // Either rows or the no-products text shows that the first answer has been handled.
        waitFor(() -> rows(screen) > 0 || screen.findViewById(R.id.txt_no_products).getVisibility() == View.VISIBLE);
        // Laid out, a short list asks for the next page at once; its answer is let in before the test goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The follow-up page's answer also closes the progress dialog; waiting for that keeps the
        // row count settled before a test reads it.
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        return screen;
    }

    private static int rows(ProductListActivity screen) {
        // Counts adapter items, not laid-out views, so rows off screen are included.
        return ((RecyclerView) screen.findViewById(R.id.recycler_product_list)).getAdapter().getItemCount();
    }

    /** The form of the next product-list request for the given offset that the stand-in received. */
    private static Map<String, String> sentForOffset(String offset) throws Exception {
        Map<String, String> fields = new HashMap<>();
        // Reads request forms until one carries the given offset. Requests with other offsets,
        // such as a next page, are dropped along the way.
        while (!offset.equals(fields.get("offset"))) {
            fields.clear();
            for (String pair : sent("product-list")) {
                // Each pair is split once, at its first =, so "category_id=" maps to an empty
                // string, which is what the asserts compare against.
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], kv[1]);
            }
        }
        return fields;
    }

    private static String name(ProductListActivity screen, int position) {
        // Idling lets the list lay out its rows. findViewByPosition returns null for a position
        // that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_product_list)).getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.txt_product_name1)).getText().toString();
    }

    /** Ticks the given options of one column of the filter dialog. */
    private static void pick(Dialog filter, int column, int... options) {
        // The column is tapped first because the options list shows the options of the highlighted
        // column. Each later tap ticks one option by position.
        tap(filter.findViewById(R.id.recycler_main_filter), column);
        for (int option : options) tap(filter.findViewById(R.id.recy_filter_by), option);
    }

    @Test
    public void eachEntrySendsItsOwnFieldsAndShowsItsProducts() throws Exception {
        ProductListActivity section = open(new Intent().putExtra("type", "1").putExtra("third_cat_title", "super deals"));
        Map<String, String> form = sentForOffset("0");
        assertEquals("1", form.get("type"));
        // Joining the three values checks that all were sent and empty. A missing field would add
        // "null" to the string.
        assertEquals("", form.get("category_id") + form.get("category_type") + form.get("search_key"));
        // Pages hold ten products each, and offset 0 asks for the first page.
        assertEquals("10", form.get("limit"));
        // The title is shown with its first letter upper-cased: "super deals" becomes "Super
        // deals".
        assertEquals("Super deals", ((TextView) section.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(3, rows(section));
        assertEquals(View.VISIBLE, section.findViewById(R.id.sort_filter).getVisibility());

        // A category from a notification carries its level under "type"
        ProductListActivity category = open(new Intent().putExtra("category_id", "11").putExtra("type", "2").putExtra("third_cat_title", "Men"));
        form = sentForOffset("0");
        assertEquals("11", form.get("category_id"));
        // With a category_id, the type 2 extra is sent as category_type, and type itself goes out
        // empty.
        assertEquals("2", form.get("category_type"));
        assertEquals("", form.get("type"));
        assertEquals(2, rows(category));

        ProductListActivity third = open(new Intent().putExtra("third_category_id", "111").putExtra("third_cat_title", "T-Shirts"));
        form = sentForOffset("0");
        assertEquals("111", form.get("category_id"));
        // A third_category_id is sent as category_id with category_type 3. Such a list hides sort
        // and filter.
        assertEquals("3", form.get("category_type"));
        assertEquals(1, rows(third));
        assertEquals(View.GONE, third.findViewById(R.id.sort_filter).getVisibility());

        ProductListActivity search = open(new Intent().putExtra("searchkey", "fashion").putExtra("third_cat_title", "fashion"));
        form = sentForOffset("0");
        // A search sends only the search key; category and type stay empty.
        assertEquals("fashion", form.get("search_key"));
        assertEquals("", form.get("category_id") + form.get("type"));
        assertEquals(3, rows(search));
    }

    @Test
    public void aTapOpensTheProductsDetailsAndTheEndOfTheListAsksForTheNextPageOfTen() throws Exception {
        ProductListActivity screen = open(new Intent().putExtra("type", "1").putExtra("third_cat_title", "Super deals"));
        sentForOffset("0");
        // With the first page taken, the next request must be offset 10. A three-row list is
        // short, so it asks for that page without any scroll.
        assertEquals("1", sentForOffset("10").get("type"));

        tap(screen.findViewById(R.id.recycler_product_list), 1);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A tap on row 1 stores that product's id, 104, in the session rather than in the started
        // intent.
        assertEquals("104", new PrefsStore(screen).getProductId());

        // A later page's rows are announced after those shown, and only they
        ProductListAdapter adapter = (ProductListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_product_list)).getAdapter();
        // The asserts read inserted[0] as the start position and inserted[1] as the count. Adding
        // 2 items after the 3 shown gives start 3 and count 2.
        int[] inserted = insertions(adapter);
        // Two copies of shown products are appended, as a later page's rows would be.
        adapter.addItems(new ArrayList<>(screen.getDisplayProductList().subList(0, 2)));
        assertEquals(3, inserted[0]);
        assertEquals(2, inserted[1]);
    }

    @Test
    public void aSortReloadsInTheChosenOrderAndItsResetReloadsUnsortedKeepingTheFiltersOptions() throws Exception {
        ProductListActivity screen = open(new Intent().putExtra("type", "1").putExtra("third_cat_title", "Super deals"));
        assertEquals("Cotton Crew T-Shirt", name(screen, 0));
        screen.findViewById(R.id.r1_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // Drained right before the click, so the request read next is the one the sort option
        // sends.
        while (backend().takeRequest(0) != null) { }
        sort.findViewById(R.id.rd4).performClick();
        // Sort option rd4 is sent as sort_by 2 and reloads from offset 0.
        assertEquals("2", sentForOffset("0").get("sort_by"));
        waitFor(() -> rows(screen) == 3);
        assertEquals("Smartphone X", name(screen, 0));
        // Choosing an option also closes the sort dialog.
        assertFalse(sort.isShowing());

        screen.findViewById(R.id.r1_sort).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        while (backend().takeRequest(0) != null) { }
        // Reset sends sort_by empty, which brings back the original order.
        again.findViewById(R.id.txt_sort_reset).performClick();
        assertEquals("", sentForOffset("0").get("sort_by"));
        waitFor(() -> rows(screen) == 3);
        assertEquals("Cotton Crew T-Shirt", name(screen, 0));
        screen.findViewById(R.id.r2_filter).performClick();
        RecyclerView columns = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_main_filter);
        // The filter dialog still has its four columns after the sort reset.
        assertEquals(4, columns.getAdapter().getItemCount());
        // Idling lets the columns lay out, so the view at position 0 exists to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(screen.getString(R.string.brand), ((TextView) columns.getLayoutManager().findViewByPosition(0).findViewById(R.id.txt_main_cat)).getText().toString());
    }

    @Test
    public void theFilterDialogJoinsPriceRangesAndSendsBrandDiscountAndMore() throws Exception {
        ProductListActivity screen = open(new Intent().putExtra("category_id", "2").putExtra("third_cat_title", "Electronics"));
        // This category's answer has three products and four filter columns.
        assertEquals(3, rows(screen));
        screen.findViewById(R.id.r2_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertEquals(4, ((RecyclerView) filter.findViewById(R.id.recycler_main_filter)).getAdapter().getItemCount());
        // Ticking options 0 and 2 of column 1 is sent as one price value, 13.
        pick(filter, 1, 0, 2);
        while (backend().takeRequest(0) != null) { }
        filter.findViewById(R.id.txt_show_result).performClick();
        assertEquals("13", sentForOffset("0").get("price"));
        waitFor(() -> rows(screen) == 2);
        // Show result reloads from offset 0 and closes the filter dialog.
        assertFalse(filter.isShowing());

        screen.findViewById(R.id.r2_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The reopened dialog keeps the earlier price ticks, so the new request carries price 13
        // again along with brand, discount and more.
        pick(again, 0, 1);
        pick(again, 2, 0);
        pick(again, 3, 1);
        while (backend().takeRequest(0) != null) { }
        again.findViewById(R.id.txt_show_result).performClick();
        Map<String, String> form = sentForOffset("0");
        assertEquals("13", form.get("price"));
        assertEquals("2", form.get("brand"));
        assertEquals("1", form.get("discount"));
        assertEquals("22", form.get("more"));
        waitFor(() -> rows(screen) == 1);
        assertEquals("Wireless Earbuds", name(screen, 0));
    }

    @Test
    public void anOptionTapTicksTheListShownBesideTheHighlightedColumn() throws Exception {
        ProductListActivity screen = open(new Intent().putExtra("category_id", "2").putExtra("third_cat_title", "Electronics"));
        screen.findViewById(R.id.r2_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter, 2);
        // The back arrow only closes the dialog; nothing is sent for the column highlighted just
        // before.
        filter.findViewById(R.id.img_fil_back).performClick();
        // reopened, the dialog shows the brands first again
        screen.findViewById(R.id.r2_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        tap(again.findViewById(R.id.recy_filter_by), 1);
        while (backend().takeRequest(0) != null) { }
        again.findViewById(R.id.txt_show_result).performClick();
        Map<String, String> form = sentForOffset("0");
        // Option 1 of the brands list is sent as brand 2, and discount stays empty because no
        // discount was ticked.
        assertEquals("2", form.get("brand"));
        assertEquals("", form.get("discount"));
        waitFor(() -> !again.isShowing());

        // as after an answer without brands, the price column comes first
        screen.getBrandFilterList().clear();
        // With the brand options emptied and the first column removed, price becomes the shown
        // column. Its option 2 is sent as price 3.
        screen.getFilterCat().remove(0);
        screen.findViewById(R.id.r2_filter).performClick();
        Dialog third = ShadowDialog.getLatestDialog();
        tap(third.findViewById(R.id.recy_filter_by), 2);
        while (backend().takeRequest(0) != null) { }
        third.findViewById(R.id.txt_show_result).performClick();
        assertEquals("3", sentForOffset("0").get("price"));
    }

    @Test
    public void anEmptyResultSaysSoAndBackWithAFilterActiveReloadsUnfilteredBeforeLeaving() throws Exception {
        ProductListActivity miss = open(new Intent().putExtra("searchkey", "zzz").putExtra("third_cat_title", "zzz"));
        // A search with no match shows the empty text and hides both the list and the sort/filter
        // bar.
        assertEquals(View.VISIBLE, miss.findViewById(R.id.txt_no_products).getVisibility());
        assertEquals(View.GONE, miss.findViewById(R.id.recycler_product_list).getVisibility());
        assertEquals(View.GONE, miss.findViewById(R.id.sort_filter).getVisibility());

        ProductListActivity screen = open(new Intent().putExtra("type", "1").putExtra("third_cat_title", "Super deals"));
        screen.findViewById(R.id.r2_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter, 2, 3);
        while (backend().takeRequest(0) != null) { }
        filter.findViewById(R.id.txt_show_result).performClick();
        // Discount option 3 is sent as discount 4. This section has no such products, so the empty
        // text shows while sort/filter stays visible so the filter can be undone.
        assertEquals("4", sentForOffset("0").get("discount"));
        waitFor(() -> screen.findViewById(R.id.txt_no_products).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sort_filter).getVisibility());

        screen.onBackPressed();
        // With a filter active, back does not finish the screen. It reloads from offset 0 with
        // every filter and sort field empty.
        assertFalse(screen.isFinishing());
        Map<String, String> form = sentForOffset("0");
        assertEquals("", form.get("discount") + form.get("price") + form.get("brand") + form.get("more") + form.get("sort_by"));
        waitFor(() -> rows(screen) == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_products).getVisibility());
        screen.onBackPressed();
        // With no filter left, the second back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutANetworkTheRetryScreenShowsAndRetryLoadsTheList() throws Exception {
        ProductListActivity screen;
        try {
            // The network is turned back on in finally, so a failed wait cannot leave later tests
            // offline.
            network(false);
            screen = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("type", "1").putExtra("third_cat_title", "Super deals")).setup().get();
            waitFor(() -> screen.findViewById(R.id.product_no_internet).getVisibility() == View.VISIBLE);
        } finally {
            network(true);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_product_list).getVisibility());
        assertEquals(screen.getString(R.string.no_internet), ((TextView) screen.findViewById(R.id.txt_product_2)).getText().toString());

        screen.findViewById(R.id.retry).performClick();
        // Retry, now with the network back, loads the three rows, shows the list and sort/filter,
        // and hides the retry screen.
        waitFor(() -> rows(screen) == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_product_list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.product_no_internet).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sort_filter).getVisibility());
    }
}
