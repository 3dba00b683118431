/*
 * Drives the search screen against the test backend. With an empty query the screen lists every
 * suggestion. Typing filters them, and tapping one opens the product list for that product.
 * Submitting raw text opens the product list with that text, and an unmatched query hides the list
 * and shows the empty message. The offline test enters through the dashboard, then uses retry once
 * the network is back. An @After restores the network, because the offline test turns it off.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.search;

import static dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestCase {
    /**
     * The adapter is null until the first answer arrives; counting that as empty keeps the waitFor
     * conditions from throwing.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Runs even when an assertion fails in the offline test, so later tests never start without a
     * network.
     */
    @After
    public void reconnect() throws IOException {
        network(true);
    }

    @Test
    public void typingShowsTheShopsSuggestionsAndChoosingOneOpensItsProducts() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_search_list);
        waitFor(() -> count(list) > 1);
        SearchView field = search.findViewById(R.id.et_search);

        // Passing false only filters the suggestions without submitting; the text matches exactly
        // one of them.
        field.setQuery("earbuds", false);
        waitFor(() -> count(list) == 1);
        // tapRow clicks the row and returns its view, which here is the TextView itself.
        View chosen = tapRow(list, 0);
        assertEquals("Wireless Earbuds - Tech Corner", ((TextView) chosen).getText().toString());
        Intent products = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        // The row reads "product - shop", but only the product part is sent, both as the search
        // key and as the title.
        assertEquals("Wireless Earbuds", products.getStringExtra("searchkey"));
        assertEquals("Wireless Earbuds", products.getStringExtra("third_cat_title"));

        // Passing true submits, and the product list intent is started right away with the raw
        // text as its key.
        field.setQuery("zzqq", true);
        Intent submitted = shadowOf(search).getNextStartedActivity();
        assertEquals("zzqq", submitted.getStringExtra("searchkey"));
        TextView none = search.findViewById(R.id.txt_no_data_search);
        // No suggestion matches the text, so the list is hidden and the empty message is shown.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals("No products found", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void withoutANetworkSearchOffersARetryThatLoadsTheSuggestions() throws IOException {
        network(false);
        // The screen is reached from an offline dashboard, so the search screen is built from the
        // exact intent the dashboard started.
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.home_no_internet).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.search_dish).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View offline = search.findViewById(R.id.search_list_no_internet);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_internet), ((TextView) search.findViewById(R.id.txt_product_2)).getText().toString());

        network(true);
        // Retry loads the suggestions again now that the network is back; afterwards the offline
        // view, and the progress dialog, must both be gone.
        search.findViewById(R.id.retry).performClick();
        RecyclerView list = search.findViewById(R.id.recycler_search_list);
        waitFor(() -> count(list) > 1);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_main_search_list).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
