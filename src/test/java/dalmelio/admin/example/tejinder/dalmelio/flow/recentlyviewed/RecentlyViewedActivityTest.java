/*
 * Checks the recently viewed screen, which lists products read from the local ProductDatabase
 * instead of the network. The helper writes rows straight into that database before the screen is
 * built, so the list is filled as soon as the screen is created. A tap must save the product id in
 * the session prefs and open the details screen.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.recentlyviewed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.productdb.ProductDatabase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentlyViewedActivityTest extends AppTestCase {
    /** Stores a product as the details screen does when it is viewed. */
    private static void viewed(String id, String name) throws IOException {
        // Every stored product has the same price, and its image URL points at the test backend,
        // so loading images stays inside the test.
        Tasks task = new Tasks();
        task.setProductId(id);
        task.setName(name);
        task.setPrice("QR 45.00");
        task.setImage(backend().baseUrl() + "img/p" + id);
        // Each call makes a new database helper, but the rows go to the app's one database, so
        // they pile up across calls.
        new ProductDatabase(RuntimeEnvironment.getApplication()).insertTask(task);
    }

    @Test
    public void showsTheViewedProductsAndATapOpensOne() throws IOException {
        viewed("101", "Cotton Crew T-Shirt");
        viewed("104", "Smartphone X");
        RecentlyViewedActivity screen = Robolectric.buildActivity(RecentlyViewedActivity.class).setup().get();
        assertEquals(screen.getString(R.string.txt_recentlyview), ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_product_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_products).getVisibility());

        // Position 1 holds the second product stored, which shows that the list keeps the order of
        // insertion.
        View row = tap(list, 1);
        assertEquals("Smartphone X", ((TextView) row.findViewById(R.id.txt_product_name1)).getText().toString());
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The chosen product's id is saved in the session prefs for the details screen to read.
        assertEquals("104", new PrefsStore(screen).getProductId());
    }

    @Test
    public void withoutHistoryItSaysThereAreNoProducts() {
        RecentlyViewedActivity screen = Robolectric.buildActivity(RecentlyViewedActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_products).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_product_list).getVisibility());
    }
}
