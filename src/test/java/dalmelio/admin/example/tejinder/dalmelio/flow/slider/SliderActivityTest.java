/*
 * Tests the ways out of the onboarding screen. firstRun clears the stored first-time flag before
 * building SliderActivity so each case starts on the slides, and next pops the intent the screen
 * started. The tests cover the three buttons, the automatic advance through the slides, and
 * intents carrying push-notification extras, whether delivered to a running screen or used to
 * start it.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.AppTestCase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist.NotificatonActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.signup.SignupActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SliderActivityTest extends AppTestCase {
    private static ActivityController<SliderActivity> firstRun() {
        // Clearing the flag before setup puts the screen in its first-run state; with "true"
        // stored, AppStartTest shows a launch going straight to the dashboard.
        new PrefsStore(RuntimeEnvironment.getApplication()).setFirstTime("");
        return Robolectric.buildActivity(SliderActivity.class).setup();
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theButtonsLeaveTheSlidesForLoginSignUpOrHome() {
        // buttons and screens are parallel arrays: index 0 is sign in to login, 1 is sign up to
        // sign-up, and 2 is skip to the dashboard.
        int[] buttons = {R.id.txt_slider_signin, R.id.txt_slider_signup, R.id.txt_slider_skip};
        Class<?>[] screens = {LoginActivity.class, SignupActivity.class, DashboardActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            SliderActivity slides = firstRun().get();
            assertEquals(DEVICE, new PrefsStore(slides).getDeviceId());
            slides.findViewById(buttons[i]).performClick();
            Intent opened = next(slides);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Only login and sign-up get from_splash, and only the skip to the dashboard gets
            // flexipopup. For example, at i = 2 the first check expects false and the second
            // expects true.
            assertEquals(i < 2, opened.getBooleanExtra("from_splash", false));
            assertEquals(i == 2, opened.getBooleanExtra("flexipopup", false));
            assertTrue(slides.isFinishing());
        }
    }

    @Test
    public void theSlidesTurnByThemselvesAndTheLastLeadsHome() {
        SliderActivity slides = firstRun().get();
        // After 6.1 s of main-looper time the skip button is hidden and nothing has started yet.
        // One more second starts the dashboard without flexipopup, so the automatic route differs
        // from the skip button in that extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(View.GONE, slides.findViewById(R.id.txt_slider_skip).getVisibility());
        assertNull(next(slides));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent home = next(slides);
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("flexipopup", false));
        assertTrue(slides.isFinishing());
    }

    @Test
    public void aTappedPushOpensTheNotificationListWhetherTheSlidesRunOrNot() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SliderActivity.class)
                .putExtra("title", "notification").putExtra("Notification", true);

        // newIntent delivers the push to the already running screen, which opens the notification
        // list and finishes.
        SliderActivity running = firstRun().newIntent(push).get();
        assertEquals(NotificatonActivity.class.getName(), next(running).getComponent().getClassName());
        assertTrue(running.isFinishing());

        // A plain intent without the push extras sends a fresh first-run screen to the dashboard,
        // so the extras alone decide the list.
        SliderActivity other = firstRun().newIntent(new Intent(running, SliderActivity.class)).get();
        assertEquals(DashboardActivity.class.getName(), next(other).getComponent().getClassName());

        // Starting cold with the push as the launch intent has the same effect.
        Activity closed = Robolectric.buildActivity(SliderActivity.class, push).setup().get();
        assertEquals(NotificatonActivity.class.getName(), next(closed).getComponent().getClassName());

        // The copy keeps the target class but loses both push extras. With from=link added it goes
        // to the dashboard with flexipopup set.
        Intent shared = new Intent(push);
        shared.removeExtra("title");
        shared.removeExtra("Notification");
        Activity elsewhere = Robolectric.buildActivity(SliderActivity.class, shared.putExtra("from", "link")).setup().get();
        Intent home = next(elsewhere);
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("flexipopup", false));
    }
}
