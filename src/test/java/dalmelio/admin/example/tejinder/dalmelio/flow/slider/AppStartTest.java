/*
 * Checks what the app's launcher entry does on a first start and on a later start. launch asks the
 * package manager for the launch intent and builds whichever activity class it names, so the test
 * follows the manifest rather than a fixed class. count reads a list's item count. The first start
 * must stay on the onboarding slides and record the first run. The second start must go straight
 * to the dashboard, which is then checked for loaded content.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.AppTestCase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {
    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    private static int count(Activity screen, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(list)).getAdapter();
        // A list whose adapter is not set yet counts as zero, so waitFor can poll it before the
        // dashboard's data arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void firstRunShowsTheOnboardingThenLaterStartsGoOnToTheHomeScreen() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof SliderActivity);
        // The ViewPager is the first child of the slider container, not the container itself.
        ViewPager slides = (ViewPager) ((ViewGroup) first.findViewById(R.id.slider_splash)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getCount());
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        PrefsStore session = new PrefsStore(first);
        // After the first run the first-time flag reads "true", and the next launch with this
        // stored state skips the slides.
        assertEquals("true", session.getFirstTime());

        Activity next = launch();
        assertTrue(next.isFinishing());
        Intent home = shadowOf(next).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());

        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        // The other lists are counted without waiting once top categories have items.
        waitFor(() -> count(dashboard, R.id.recycler_top_categories) > 0);
        ViewPager banners = (ViewPager) ((ViewGroup) dashboard.findViewById(R.id.slider)).getChildAt(0);
        assertTrue(banners.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.relative_top_categories).getVisibility());
        assertTrue(count(dashboard, R.id.recycler_special_deals) > 0);
        assertTrue(count(dashboard, R.id.recycler_papular_items) > 0);
        // A fresh start shows an empty cart, and the session currency is read only after the
        // dashboard has loaded.
        assertEquals("0", ((TextView) dashboard.findViewById(R.id.txt_cartcounts)).getText().toString());
        assertEquals("QR", session.getCurrency());
    }
}
