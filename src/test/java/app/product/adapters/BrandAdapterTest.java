/*
 * Checks that BrandAdapter, given two image URLs served by the test backend, yields one row per
 * URL in a horizontal RecyclerView, and that each row's brand_image view ends up holding a
 * drawable. The list sits in a bare activity and is measured and laid out by hand, so its rows
 * exist without a real drawing pass.
 */
package app.product.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import app.AppTestCase;
import com.production.qtsouq.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandAdapterTest extends AppTestCase {
    @Test
    public void eachImageOfTheProductGetsARowShowingIt() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        String images = backend().baseUrl() + "img/";
        // The URLs are copied into a new ArrayList, so the adapter gets a growable list rather
        // than the fixed-size view that Arrays.asList returns.
        list.setAdapter(new BrandAdapter(new ArrayList<>(Arrays.asList(images + "p101.png", images + "p101b.png")), host));
        host.setContentView(list);
        // The RecyclerView creates its children only when measured and laid out. Without these two
        // calls getChildCount stays 0. The width is exactly 1080 px and the height at most 400.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.brand_image);
            // Picasso hands decoded images to the screen in batches, 200 ms apart.
            waitFor(() -> {
                // Each poll advances the main looper by 250 ms, more than one batch interval, so
                // every poll lets at least one batch through.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return image.getDrawable() != null;
            });
        }
    }
}
