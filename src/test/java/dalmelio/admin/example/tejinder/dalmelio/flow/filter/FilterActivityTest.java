/*
 * Tests FilterActivity, which is opened with two brands passed as a parcelable list extra.
 * recy_filter_by picks a section, and recycler_main_filter picks options within it. Show result
 * finishes the screen with the choices as string extras, and reset clears them.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import app.AppTestCase;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.model.FilterModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest extends AppTestCase {
    private static void tap(Activity screen, int list, int position) {
        tap((RecyclerView) screen.findViewById(list), position);
    }

    private static FilterActivity open() {
        ArrayList<FilterModel> brands = new ArrayList<>();
        brands.add(new FilterModel("Northwind", "1", "0", false));
        brands.add(new FilterModel("Bluepeak", "2", "0", false));
        return Robolectric.buildActivity(FilterActivity.class, new Intent().putParcelableArrayListExtra("brands", brands)).setup().get();
    }

    @Test
    public void showResultHandsBackTheChosenBrandJoinedPricesAndOneDiscount() {
        FilterActivity screen = open();
        // Taps alternate between choosing a section and choosing an option in it, and sections are
        // revisited without a new option tap. The result must still carry the brand, the price
        // choices joined into one value, and only one discount.
        tap(screen, R.id.recy_filter_by, 1);
        tap(screen, R.id.recycler_main_filter, 1);
        tap(screen, R.id.recy_filter_by, 0);
        tap(screen, R.id.recy_filter_by, 2);
        tap(screen, R.id.recycler_main_filter, 2);
        tap(screen, R.id.recy_filter_by, 1);
        tap(screen, R.id.recy_filter_by, 3);
        screen.findViewById(R.id.txt_show_result).performClick();

        // Show result finishes with RESULT_OK and does not start another screen.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Bluepeak", result.getStringExtra("brand_value"));
        assertEquals("13", result.getStringExtra("price_value"));
        assertEquals("4", result.getStringExtra("discount_value"));
    }

    @Test
    public void resetClearsEveryChoice() {
        FilterActivity screen = open();
        tap(screen, R.id.recy_filter_by, 0);
        tap(screen, R.id.recycler_main_filter, 1);
        tap(screen, R.id.recy_filter_by, 0);
        screen.findViewById(R.id.txt_reset).performClick();
        screen.findViewById(R.id.txt_show_result).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        // The three extras are joined; this equals "" only if each is an empty string, since a
        // null extra would add "null".
        assertEquals("", result.getStringExtra("brand_value") + result.getStringExtra("price_value") + result.getStringExtra("discount_value"));
    }
}
