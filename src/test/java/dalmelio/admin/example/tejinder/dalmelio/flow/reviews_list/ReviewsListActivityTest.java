/*
 * Checks that the reviews screen loads every review for a product, either by the "product_url"
 * extra or, when that extra is absent, by the product id saved in the session.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.reviews_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import app.AppTestCase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewsListActivityTest extends AppTestCase {
    /**
     * The adapter is set only when the reviews arrive, so the helper waits for it and then runs
     * the main looper for 100 ms so the rows are laid out.
     */
    private static RecyclerView open(Intent intent) {
        ReviewsListActivity screen = Robolectric.buildActivity(ReviewsListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_reviews_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // ask only for rows the open step has shown.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.userreview_name)).getText().toString();
    }

    @Test
    public void everyReviewOfTheProductIsListedByItsLinkOrTheSessionsProduct() {
        RecyclerView byLink = open(new Intent(RuntimeEnvironment.getApplication(), ReviewsListActivity.class).putExtra("product_url", "cotton-crew-t-shirt"));
        assertEquals(3, byLink.getAdapter().getItemCount());
        assertEquals("Yusuf", name(byLink, 0));
        assertEquals("Omar", name(byLink, 2));

        // This intent has no link, so the screen falls back to the product id set here.
        new PrefsStore(RuntimeEnvironment.getApplication()).setProductId("102");
        RecyclerView byId = open(new Intent(RuntimeEnvironment.getApplication(), ReviewsListActivity.class));
        assertEquals(1, byId.getAdapter().getItemCount());
        assertEquals("Sami", name(byId, 0));
    }
}
