/*
 * Robolectric tests for the category screen. Top-level categories load into a RecyclerView, and
 * the groups and children of the selected category load into an ExpandableListView. The selected
 * top-level row is shown with the white background and the others with cat_back. Expanding a group
 * or clicking a child starts ProductListActivity with that category's id and title. Other tests
 * cover loading offline and then retrying, and a response with no categories, which is served
 * through DealsActivityTest.answering.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.categrory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivityTest.answering;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends AppTestCase {
    /** The progress dialog is kept for the process: each test lets its last answer close it. */
    @After
    public void letTheLastAnswerArrive() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    private static int background(RecyclerView list, int position) {
        // The row background is read as a ColorDrawable; another kind of drawable would throw, and
        // a row that is not laid out gives null.
        return ((ColorDrawable) list.getLayoutManager().findViewByPosition(position).getBackground()).getColor();
    }

    @Test
    public void showsCategoriesWithTheFirstHighlightedAndOpensTheProductsOfASubOrThirdLevel() {
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView main = screen.findViewById(R.id.recycler_main_list);
        // The adapter is only set once the categories have arrived, so its presence marks the end
        // of the load.
        waitFor(() -> main.getAdapter() != null);
        // There are 4 top-level categories. The first is selected at start, and its sub list has 2
        // groups, "Men" first with 2 children.
        assertEquals(4, main.getAdapter().getItemCount());
        ExpandableListView subs = screen.findViewById(R.id.expandableListView);
        assertEquals(2, subs.getExpandableListAdapter().getGroupCount());
        assertEquals("Men", subs.getExpandableListAdapter().getGroup(0));
        assertEquals(2, subs.getExpandableListAdapter().getChildrenCount(0));
        // Idling for 500 ms lets the rows be bound and the highlight painted before the colours
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int white = screen.getResources().getColor(R.color.colorWhite), plain = screen.getResources().getColor(R.color.cat_back);
        assertEquals(white, background(main, 0));
        assertEquals(plain, background(main, 1));

        // Tapping the second row moves the highlight to it and replaces the sub list with its
        // groups, Phones and Audio.
        tap(main, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(plain, background(main, 0));
        assertEquals(white, background(main, 1));
        assertEquals("Phones", subs.getExpandableListAdapter().getGroup(0));
        assertEquals("Audio", subs.getExpandableListAdapter().getGroup(1));

        // Expanding Audio opens the product list at once, passing 22 as second_category_id with
        // Audio as the title.
        subs.expandGroup(1);
        Intent audio = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("22", audio.getStringExtra("second_category_id"));
        assertEquals("Audio", audio.getStringExtra("third_cat_title"));

        subs.expandGroup(0);
        // Expanding Phones starts nothing; a click on one of its children does.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // performItemClick takes a flat list position, so the packed position of group 0, child 0
        // is converted first. Group 0 is expanded, so that child comes right after its group.
        int child = subs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        subs.performItemClick(null, child, 0);
        Intent phones = shadowOf(screen).getNextStartedActivity();
        // The child's id goes to the product list as third_category_id, unlike the group case.
        assertEquals("211", phones.getStringExtra("third_category_id"));
        assertEquals("Smartphones", phones.getStringExtra("third_cat_title"));
    }

    @Test
    public void withoutANetworkTheRetryScreenShowsAndRetryLoadsTheCategories() throws IOException {
        CategoryActivity screen;
        // The network is off only while the screen is created, and finally restores it even if the
        // wait times out.
        try {
            network(false);
            screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
            waitFor(() -> screen.findViewById(R.id.catgory_no_internet).getVisibility() == View.VISIBLE);
        } finally {
            network(true);
        }
        // The failed load hides the main layout and shows the no_internet message on the retry
        // screen.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_main).getVisibility());
        assertEquals(screen.getString(R.string.no_internet), ((TextView) screen.findViewById(R.id.txt_product_2)).getText().toString());

        screen.findViewById(R.id.retry).performClick();
        RecyclerView main = screen.findViewById(R.id.recycler_main_list);
        waitFor(() -> main.getAdapter() != null);
        assertEquals(4, main.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_main).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.catgory_no_internet).getVisibility());
    }

    @Test
    public void anEmptyCategoryListLeavesBothListsEmpty() throws IOException {
        // The reply has status 200 and an empty Categories array, so the load succeeds with
        // nothing in it.
        MockWebServer server = answering(new MockResponse().setBody("{\"Status\":200,\"Status_Response\":{\"Categories\":[]}}"));
        try {
            CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
            RecyclerView main = screen.findViewById(R.id.recycler_main_list);
            waitFor(() -> main.getAdapter() != null);
            // An empty reply still sets an adapter, with zero rows in the main list and zero
            // groups in the sub list.
            assertEquals(0, main.getAdapter().getItemCount());
            assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount());
        } finally {
            // The network is restored and the server shut down even when an assertion fails, so
            // that later tests get the usual backend.
            network(true);
            server.shutdown();
        }
    }
}
