/*
 * Tests the country picker. Before each test the session's country is stored as Qatar. The helpers
 * build rows straight from the list's adapter to read a country's name, flag and tick. Item clicks
 * and the continue button decide whether the session's country and the shared country-changed flag
 * in AppConfig.accessor get written. The @After lowers that flag because it is shared state that
 * other screens read. A further test checks that both CountryAdapter classes can start with an
 * empty list that later grows.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.AppTestCase;
import app.util.AppConfig;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import i.a.a.a.a.country.CountryAdapter;
import i.a.a.a.a.country.CountryItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountySelectionActivityTest extends AppTestCase {
    private PrefsStore session;

    @Before
    public void qatarIsStored() {
        session = new PrefsStore(RuntimeEnvironment.getApplication());
        session.setCountry("Qatar");
    }

    @After
    public void noCountryChoiceLogged() {
        AppConfig.accessor.setCountryChanged(false);
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so the row reflects the
     * adapter's current selection without any layout pass.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The tick image is visible only on the selected row.
     */
    private static boolean ticked(ListView list, int position) {
        return row(list, position).findViewById(R.id.img_tick).getVisibility() == View.VISIBLE;
    }

    private static CountySelectionActivity open() {
        return Robolectric.buildActivity(CountySelectionActivity.class).setup().get();
    }

    @Test
    public void choosingACountryStoresIt() {
        CountySelectionActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        // The list holds five countries. Qatar comes first and is ticked because the session holds
        // it.
        assertEquals(5, list.getAdapter().getCount());
        View qatar = row(list, 0);
        assertEquals("Qatar", ((TextView) qatar.findViewById(R.id.county_name)).getText().toString());
        assertNotNull(((ImageView) qatar.findViewById(R.id.country_img)).getDrawable());
        assertTrue(ticked(list, 0));

        // An item click at position 1 with a null view selects India and moves the tick off Qatar.
        list.performItemClick(null, 1, 0);
        assertTrue(ticked(list, 1));
        assertFalse(ticked(list, 0));
        screen.findViewById(R.id.txt_county_continue).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("India", session.getCountry());
        // Continue finishes the screen, saves India and raises the changed flag for the dashboard
        // to act on.
        assertTrue(AppConfig.accessor.getCountryChanged());
    }

    @Test
    public void countryListsMayStartEmptyAndGrow() {
        CountySelectionActivity screen = open();
        ArrayList<CountryItem> items = new ArrayList<>();
        // Both adapters share one item list, which is cleared before each adapter is checked.
        for (BaseAdapter adapter : new BaseAdapter[] {new CountryAdapter(screen, items), new i.a.a.a.a.e.country.CountryAdapter(screen, items)}) {
            items.clear();
            ListView list = new ListView(screen);
            list.setAdapter(adapter);
            // Each pass adds the same item twice, notifies and lays the list out. The first pass
            // grows the list from 0 to 2 entries, the second from 2 to 4, and the 800-pixel-high
            // list has room to make a row for all four.
            for (int pass = 0; pass < 2; pass++) {
                CountryItem item = new CountryItem();
                item.setName("Oman");
                items.add(item);
                items.add(item);
                adapter.notifyDataSetChanged();
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
            }
            assertEquals(4, list.getChildCount());
        }
    }

    @Test
    public void tappingTheChosenCountryAgainSavesNothing() {
        CountySelectionActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        list.performItemClick(null, 1, 0);
        // A second tap on the selected row clears its tick. Continue then finishes the screen
        // without saving anything and leaves the flag down.
        list.performItemClick(null, 1, 0);
        assertFalse(ticked(list, 1));
        screen.findViewById(R.id.txt_county_continue).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Qatar", session.getCountry());
        assertFalse(AppConfig.accessor.getCountryChanged());
    }
}
