package app;

import org.junit.After;

/**
 * The app's Application runs once per process on a device, but once per test here; it sets up the
 * analytics trackers only once, so each test clears them for the next one's Application.
 */
public abstract class AppTestCase {
    @After
    public void clearAnalyticsTrackers() throws Exception {
        java.lang.reflect.Field instance = app.util.AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
