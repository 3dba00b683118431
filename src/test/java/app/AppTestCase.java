package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import app.util.AppConfig;
import backend.ShopBackend;
import org.junit.After;
import org.junit.Before;

/**
 * Runs the app against the shop's stand-in, started once for all tests on 127.0.0.1, and clears
 * what a device keeps for the process only.
 */
public abstract class AppTestCase {
    private static ShopBackend backend;

    protected static synchronized ShopBackend backend() throws IOException {
        if (backend == null) {
            backend = new ShopBackend();
            backend.start();
            AppConfig.accessor.setBaseUrl(backend.baseUrl());
        }
        return backend;
    }

    @Before
    public void pointTheAppAtTheBackend() throws IOException {
        backend();
    }

    /** Lets the main thread run what the network threads hand it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The app's Application runs once per process on a device, but once per test here; it sets up
     * the analytics trackers only once, so each test clears them for the next one's Application.
     */
    @After
    public void clearAnalyticsTrackers() throws Exception {
        java.lang.reflect.Field instance = app.util.AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
