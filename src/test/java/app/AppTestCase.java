package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.provider.Settings;
import app.network2.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsStore;
import backend.ShopBackend;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app against the shop's stand-in, started once for all tests on 127.0.0.1, and clears
 * what a device keeps for the process only.
 */
public abstract class AppTestCase {
    /**
     * Static, so it is started once and reused by every later backend call; null until the first
     * one.
     */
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
    /**
     * Together with a nanosecond stamp, this counter keeps each signed-in customer's email and
     * phone distinct.
     */
    private static int customers;

    @Before
    public void pointTheAppAtTheBackend() throws IOException {
        backend();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Points the app's client at the stand-in, or at a port where nothing listens. */
    protected static void network(boolean up) throws IOException {
        String base = backend().baseUrl();
        // Binding port 0 gets a free port from the system, and closing the socket right away
        // leaves a port where nothing listens, so calls there fail to connect.
        if (!up) try (ServerSocket closed = new ServerSocket(0)) {
            base = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        AppConfig.accessor.setBaseUrl(base);
        // The Retrofit instance is rebuilt so that the new base URL is used.
        RetrofitClient.INSTANCE.initApiService(RetrofitClient.INSTANCE.createRetrofit());
    }

    /** Picks a row as a user does, so that the listener hears of it once. */
    protected static void select(Spinner spinner, int position) {
        // Set only for this one setSelection and cleared in finally, so later spinner calls are
        // unaffected even if setSelection throws.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // 100 ms of looper time lets the posted selection callback run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The form fields of the next request to the path that the stand-in received, in order. */
    protected static List<String> sent(String path) throws Exception {
        // The stand-in may still be reading the body: it is read from a copy
        RecordedRequest request = backend().takeRequest(5000);
        while (!request.getPath().endsWith(path)) request = backend().takeRequest(5000);
        // Requests for other paths taken on the way are dropped from the queue; with nothing
        // received for 5 s, takeRequest gives null and the helper throws.
        List<String> fields = new ArrayList<>();
        // Each name=value pair is URL-decoded whole, so "email=a%40b" becomes "email=a@b"; an
        // empty body gives one empty string.
        for (String pair : request.getBody().clone().readUtf8().split("&")) fields.add(URLDecoder.decode(pair, "UTF-8"));
        return fields;
    }

    /** Sends a request to the shop through the app's client and waits for its answer. */
    protected static <T> T call(rx.Observable<T> request) {
        // Only the first item counts; with no error callback, a failed request adds nothing, and
        // waitFor fails after its timeout.
        List<T> answer = new ArrayList<>();
        request.subscribe(answer::add);
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /**
     * The id must name a TextView on that screen; otherwise the cast or a null view throws.
     */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a list row; taps half a second apart, as a finger's, are no double tap. */
    protected static View tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The row must be laid out and on screen, because findViewByPosition gives null otherwise.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's coordinates: a row with top 200 and height 100 is
        // tapped at y 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and one point, so the tap has no movement or duration to
        // be seen as a scroll or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        return row;
    }

    /**
     * Registers a customer of one's own with the shop, then signs in and keeps the session as the
     * login screen does, for tests of the screens behind the login.
     */
    /** The start and count of the adapter's latest inserted range, as it announces them from now on. */
    protected static int[] insertions(RecyclerView.Adapter<?> adapter) {
        // Both slots stay 0 until the first insertion, and each later insertion overwrites them.
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        return inserted;
    }

    protected static PrefsStore signInNewCustomer() {
        // customers is raised first, so the first call uses 1 in the email and 1001 in the phone;
        // nanoTime keeps emails distinct even when the counter starts again in a new process.
        String email = "customer" + (++customers) + "-" + System.nanoTime() + "@example.com";
        // The registration goes through the app's own client and is waited on, but its answer is
        // not read.
        call(RetrofitClient.INSTANCE.registerCustomer("Test", email, "Secret@1", "Secret@1", "+974-5550" + (1000 + customers), "Male",
                DEVICE, "token", "2", "0", "Customer"));
        StatusModel login = call(RetrofitClient.INSTANCE.loginUser(email, "Secret@1", DEVICE, "token"));
        PrefsStore session = new PrefsStore(RuntimeEnvironment.getApplication());
        session.setUserId(login.getStatus_Response().getUser_id());
        session.setUserToken("Bearer " + login.getStatus_Response().getToken());
        session.setEmail(email);
        session.setName(login.getStatus_Response().getName());
        session.setCartCount(login.getStatus_Response().getCartCount());
        session.setDeviceId(DEVICE);
        return session;
    }

    /** Lets the main thread run what the network threads hand it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // 15 s of wall time; the condition runs on the test thread after each drain of the looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets answers posted by network threads reach their callbacks before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // A short sleep gives network threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turned into an AssertionError because waitFor declares no checked exceptions.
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
        // Reflection reaches the static field, and set with a null target clears it for the whole
        // class.
        java.lang.reflect.Field instance = app.util.AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
