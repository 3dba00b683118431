/*
 * Tests LanguageSelectionActivity. A two-row list shows a tick on the stored language. Choosing
 * the second row updates the title at once, and Continue stores ARABIC, switches the app locale to
 * "ar" and restarts the dashboard in a cleared task. The locale is set on the application's
 * resources, so @After puts English back for later tests.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.AppTestCase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivityTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest extends AppTestCase {
    /**
     * The value the screen stores in PrefsStore when the second row is chosen.
     */
    private static final String ARABIC = "\u0645\u0639";

    @After
    public void backToEnglish() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(Locale.ENGLISH);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row, so it shows the
        // adapter's current state without any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean ticked(ListView list, int position) {
        return row(list, position).findViewById(R.id.img_tick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void choosingArabicStoresItAndRestartsTheHomeScreenInArabic() {
        // Storing "en" first makes row 0 the ticked row when the screen opens.
        new PrefsStore(RuntimeEnvironment.getApplication()).setLanguageSelect("en");
        LanguageSelectionActivity screen = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(ticked(list, 0));
        View arabic = row(list, 1);
        assertEquals(screen.getString(R.string.arabic), ((TextView) arabic.findViewById(R.id.county_name)).getText().toString());
        // The Arabic row shows no flag image.
        assertEquals(View.GONE, arabic.findViewById(R.id.country_img).getVisibility());

        // A null view is enough here; the item listener only needs position 1.
        list.performItemClick(null, 1, 0);
        assertTrue(ticked(list, 1) && !ticked(list, 0));
        // The title switches to the Arabic text as soon as the row is chosen, before Continue is
        // pressed.
        assertEquals("\u0627\u062e\u062a\u0631 \u0627\u0644\u0644\u063a\u0629", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        screen.findViewById(R.id.txt_county_continue).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ARABIC, new PrefsStore(screen).getLanguageSelect());
        assertEquals("ar", screen.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // The dashboard built from the restart intent shows its home label in Arabic.
        DashboardActivity started = DashboardActivityTest.home(home);
        assertEquals("\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629", ((TextView) started.findViewById(R.id.txt_home)).getText().toString());
    }
}
