package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.provider.Settings;
import app.network2.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsStore;
import backend.ShopBackend;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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

    /** Every test device has an id, as every phone does (Robolectric's has none). */
    public static final String DEVICE = "test-device";
    private static int customers;

    @Before
    public void pointTheAppAtTheBackend() throws IOException {
        backend();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /**
     * Registers a customer of one's own with the shop, then signs in and keeps the session as the
     * login screen does, for tests of the screens behind the login.
     */
    protected static PrefsStore signInNewCustomer() {
        String email = "customer" + (++customers) + "-" + System.nanoTime() + "@example.com";
        StatusModel[] answer = new StatusModel[1];
        RetrofitClient.INSTANCE.registerCustomer("Test", email, "Secret@1", "Secret@1", "+974-5550" + (1000 + customers), "Male",
                DEVICE, "token", "2", "0", "Customer").subscribe(m -> answer[0] = m);
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        RetrofitClient.INSTANCE.loginUser(email, "Secret@1", DEVICE, "token").subscribe(m -> answer[0] = m);
        waitFor(() -> answer[0] != null);
        PrefsStore session = new PrefsStore(RuntimeEnvironment.getApplication());
        session.setUserId(answer[0].getStatus_Response().getUser_id());
        session.setUserToken("Bearer " + answer[0].getStatus_Response().getToken());
        session.setEmail(email);
        session.setName(answer[0].getStatus_Response().getName());
        session.setCartCount(answer[0].getStatus_Response().getCartCount());
        session.setDeviceId(DEVICE);
        return session;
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
