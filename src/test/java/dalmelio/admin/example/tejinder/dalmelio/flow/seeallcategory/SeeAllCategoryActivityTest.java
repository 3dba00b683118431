/*
 * Tests the see-all category screen and its SeeAllCategoryAdapter. The screen tests check the
 * parameters of the first and next page requests, the tap that opens a category's products, the
 * offline retry, and that a failed later page is asked for again. The adapter tests build it
 * directly to check insert notifications and how a reused row's image is rebound. Request
 * scripting and the scroll-until helper come from DealsActivityTest, and sent() reports the
 * parameters of the latest request to an endpoint.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.seeallcategory;

import static dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivityTest.answering;
import static dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivityTest.busy;
import static dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivityTest.scrollToTheEndUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.AppTestCase;
import app.util.DialogHolder;
import app.category.seeall.SeeAllCategoryAdapter;
import app.network2.RetrofitClient;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryList;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeeAllCategoryActivityTest extends AppTestCase {
    /** The progress dialog is kept for the process: each test lets its last answer close it. */
    @After
    public void letTheLastAnswerArrive() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    @Test
    public void topCategoriesArePagedByTenUnderTheirHeaderAndATapOpensTheirProducts() throws Exception {
        // Drains the requests left by earlier tests (takeRequest(0) returns null once none are
        // queued), so sent() sees only this screen's requests.
        while (backend().takeRequest(0) != null) { }
        SeeAllCategoryActivity screen = Robolectric.buildActivity(SeeAllCategoryActivity.class,
                new Intent().putExtra("type", "top-category")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_product_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("listType=top-category", "offset=0", "limit=10"), sent("get-more-data"));
        assertEquals("Top Categories", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        // The backend has four top categories, fewer than one page of ten.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.sort_filter).getVisibility());

        // Four rows fill less than the screen, so the list asks for the next page at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The next page starts at offset 10, even though only four rows arrived, so the offset
        // moves by the page size and not by the rows received.
        assertEquals(List.of("listType=top-category", "offset=10", "limit=10"), sent("get-more-data"));

        tap(list, 1);
        Intent products = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        // Row 1's id and name are passed to the product list as its category and title.
        assertEquals("2", products.getStringExtra("category_id"));
        assertEquals("Electronics", products.getStringExtra("third_cat_title"));
    }

    @Test
    public void withoutANetworkTheRetryScreenShowsAndRetryLoadsTheFirstPage() throws Exception {
        SeeAllCategoryActivity screen;
        try {
            // The screen is built offline inside try, so finally restores the network even if
            // building or waiting throws.
            network(false);
            screen = Robolectric.buildActivity(SeeAllCategoryActivity.class, new Intent().putExtra("type", "top-category")).setup().get();
            waitFor(() -> screen.findViewById(R.id.product_no_internet).getVisibility() == View.VISIBLE);
        } finally {
            network(true);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_product_list).getVisibility());

        // Retry asks for the first page again, now online, and the list must replace the offline
        // view.
        screen.findViewById(R.id.retry).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_product_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.product_no_internet).getVisibility());
    }

    @Test
    public void aLaterPageReportsOnlyItsNewRows() {
        SeeAllCategoryAdapter adapter = new SeeAllCategoryAdapter(new ArrayList<>(), RuntimeEnvironment.getApplication());
        // insertions records the count of each insert notification in order, so inserted[0] is the
        // first page's count.
        int[] inserted = insertions(adapter);
        SeeAllCategoryList row = new SeeAllCategoryList("1", "Fashion", "", "1", "", "", "");
        adapter.addItems(List.of(row, row, row));
        adapter.addItems(List.of(row, row));
        // The two pages report 3 and then 2 inserted rows, for 5 rows in all, which shows the
        // adapter appends and reports only the new rows.
        assertEquals(3, inserted[0]);
        assertEquals(2, inserted[1]);
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void aReusedRowWithoutAPictureDropsTheLastOne() throws Exception {
        // A bare host activity gives the list a window, so the adapter can be bound without the
        // category screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<SeeAllCategoryList> rows = new ArrayList<>(List.of(new SeeAllCategoryList("1", "Fashion", "", "1", "", "", backend().baseUrl() + "img/c1.png")));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Without an item animator, notifyItemChanged rebinds the same row view, which is what
        // assertSame checks below.
        list.setItemAnimator(null);
        list.setAdapter(new SeeAllCategoryAdapter(rows, host));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = list.getLayoutManager().findViewByPosition(0);
        ImageView image = row.findViewById(R.id.country_img);
        // Picasso hands decoded images to the screen in batches, 200 ms apart.
        waitFor(() -> {
            // Each poll runs the looper for 250 ms, longer than Picasso's 200 ms batch gap, so a
            // decoded image gets delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });

        // The new row has an empty image path, so rebinding must clear the old picture from the
        // reused view.
        rows.set(0, new SeeAllCategoryList("2", "Electronics", "", "1", "", "", ""));
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(row, list.getLayoutManager().findViewByPosition(0));
        assertEquals("Electronics", text(row, R.id.county_name));
        assertNull(image.getDrawable());
    }

    @Test
    public void aLaterPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Builds ten rows, C1 to C10, and totNumItems of 30 tells the screen that more pages
        // exist.
        for (int i = 1; i <= 10; i++) rows.append(i > 1 ? "," : "").append("{\"categoryID\":\"" + i + "\",\"cateName\":\"C" + i + "\",\"catImgPath\":\"\"}");
        String page = "{\"Status\":200,\"Header_Name\":\"Top Categories\",\"Status_Response\":[{\"totNumItems\":\"30\",\"categoryList\":[" + rows + "]}]}";
        // Three scripted answers in order: a full page, a failure from busy(), then a full page
        // again.
        MockWebServer server = answering(new MockResponse().setBody(page), busy(), new MockResponse().setBody(page));
        try {
            SeeAllCategoryActivity screen = Robolectric.buildActivity(SeeAllCategoryActivity.class, new Intent().putExtra("type", "top-category")).setup().get();
            RecyclerView list = screen.findViewById(R.id.recycler_product_list);
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            // Scrolls to the end until three requests have been made. The second one fails and the
            // third succeeds, so the list grows from 10 to 20 and the failed page adds nothing.
            scrollToTheEndUntil(list, server, 3);
            assertEquals(20, list.getAdapter().getItemCount());
        } finally {
            // Restores the normal connection and shuts the scripted server even when an assertion
            // fails.
            network(true);
            server.shutdown();
        }
    }
}
