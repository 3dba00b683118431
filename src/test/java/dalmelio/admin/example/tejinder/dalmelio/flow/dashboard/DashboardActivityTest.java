/*
 * Exercises the home screen against the server. home(...) opens the screen and waits until the
 * top-categories list has an adapter, the sign that home data has loaded. opened(...) takes the
 * next started activity and checks its class. row and tapRow lay a RecyclerView out 1080 pixels
 * wide and send a real touch down and up, so the screen's RecyclerItemClickListener handles the
 * tap. The tests cover see-all links, section rows, banners, the bars, the country flag, an
 * offline retry, a failed device registration, a Remote Config popup and in-app updates. @After
 * restores the network and the shared country-changed flag.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.dashboard;

import static dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivityTest.answering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsStore;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.categrory.CategoryActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.country.CountySelectionActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.language.LanguageSelectionActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.more.MoreActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist.NotificatonActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.payment.PaymentWebview;
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.search.SearchActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.seeallcategory.SeeAllCategoryActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.wish_list.WishListActivity;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends AppTestCase {
    /** The list's row at the position, laid out as on a screen 1080 pixels wide. */
    public static View row(RecyclerView list, int position) {
        // findViewByPosition returns a row only after measure and layout. A height of AT_MOST 4000
        // gives room for rows further down, and the measured height is then reused for layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on the row at the position, as the list's RecyclerItemClickListener sees it. */
    public static View tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre in list coordinates, so the touch lands on that row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap with no movement, which the list's
        // click listener turns into a row click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return row;
    }

    public static DashboardActivity home(Intent intent) {
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_top_categories)).getAdapter() != null);
        return home;
    }

    private static Intent plain() {
        return new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
    }

    private static Intent opened(Activity screen, Class<?> expected) {
        // Each call consumes one started activity, so calls must follow their clicks one for one.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Dialog shownWith(int view) {
        // Finds prompts by their content because the latest dialog may be a different one, such as
        // a progress dialog. Returns null when no showing dialog holds the view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(view) != null) return dialog;
        return null;
    }

    @After
    public void reconnect() throws IOException {
        // Some tests switch the network off, so it is switched back on even after a failure.
        network(true);
        AppConfig.accessor.setCountryChanged(false);
    }

    @Test
    public void seeAllLinksOpenTheirSectionWithItsTypeAndTitle() {
        DashboardActivity home = home(plain());
        // The super-deals link is hidden on this data, yet performClick still fires its handler,
        // so the loop below checks it too.
        assertEquals(View.GONE, home.findViewById(R.id.seeall_special_deals).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.seeall_trendingNow).getVisibility());
        int[] links = {R.id.seeall_special_deals, R.id.seeall_trendingNow, R.id.seeall_intrestfind, R.id.seeall_popularItems, R.id.seeall_dod};
        String[] titles = {"Super Deals", "Trending Now", "Interesting Finds", "Offer Zone", "Deals of the Day"};
        // The links are clicked in order, and each one opens the product list with type i + 1:
        // super deals gets "1" and deals of the day gets "5", each with its section's title.
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            Intent list = opened(home, ProductListActivity.class);
            assertEquals(String.valueOf(i + 1), list.getStringExtra("type"));
            assertEquals(titles[i], list.getStringExtra("third_cat_title"));
        }
        home.findViewById(R.id.seeall_top_categories).performClick();
        assertEquals("top-category", opened(home, SeeAllCategoryActivity.class).getStringExtra("type"));
    }

    @Test
    public void sectionRowsOpenTheirProductOrList() {
        DashboardActivity home = home(plain());
        // Tapping a special-deals row opens product details, which reads the product id 101 from
        // the session.
        tapRow(home.findViewById(R.id.recycler_special_deals), 0);
        opened(home, ProductDetailsActivity.class);
        assertEquals("101", new PrefsStore(home).getProductId());

        tapRow(home.findViewById(R.id.recycler_top_categories), 0);
        Intent category = opened(home, ProductListActivity.class);
        assertEquals("1", category.getStringExtra("category_id"));
        assertEquals("Fashion", category.getStringExtra("third_cat_title"));

        // The popular-items row at position 2 is a store, so the list opens with store_id "3" and
        // the title "Top Stores".
        tapRow(home.findViewById(R.id.recycler_papular_items), 2);
        Intent store = opened(home, ProductListActivity.class);
        assertEquals("3", store.getStringExtra("store_id"));
        assertEquals("Top Stores", store.getStringExtra("third_cat_title"));

        tapRow(home.findViewById(R.id.recycler_international_shop), 1);
        Intent shop = opened(home, ProductListActivity.class);
        assertEquals("702", shop.getStringExtra("intl_Store_Id"));
        assertEquals("US Shop", shop.getStringExtra("intl_store_name"));

        // The regex accepts "1:<n>:<n>:<n> Days left" or "2:0:<n>:<n> Days left". For example
        // "1:23:59:58 Days left" and "2:0:0:5 Days left" match, while "2:1:0:0 Days left" does
        // not. The message argument shows the actual text on failure.
        String left = ((TextView) row(home.findViewById(R.id.recycler_dod), 0).findViewById(R.id.dealTimer)).getText().toString();
        assertTrue(left, left.matches("(1:\\d+|2:0):\\d+:\\d+ Days left"));

        RecyclerView bazaar = home.findViewById(R.id.recycler_budgetBazzar);
        tapRow(bazaar, 0);
        Intent campaign = opened(home, ProductListActivity.class);
        assertEquals("801", campaign.getStringExtra("cat_id"));
        assertEquals("Under QR 100", campaign.getStringExtra("third_cat_title"));
        tapRow(bazaar, 2);
        // The bazaar row at position 2 starts nothing and only toasts "coming soon".
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersOpenTheirCategoryCollectionStoreOrPage() {
        DashboardActivity home = home(plain());
        // The slider's first child is its ViewPager, and it holds four banners.
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.slider)).getChildAt(0);
        assertEquals(4, banners.getAdapter().getCount());
        Intent category = banner(home, banners, 0, ProductListActivity.class);
        assertEquals("1", category.getStringExtra("category_id"));
        assertEquals("1", category.getStringExtra("type"));
        assertEquals("Fashion", category.getStringExtra("third_cat_title"));
        Intent collection = banner(home, banners, 1, ProductListActivity.class);
        assertEquals("801", collection.getStringExtra("cat_id"));
        // A collection banner sends cat_id with no category_id, unlike a category banner.
        assertNull(collection.getStringExtra("category_id"));
        assertEquals("Under QR 100", collection.getStringExtra("third_cat_title"));
        Intent store = banner(home, banners, 2, ProductListActivity.class);
        assertEquals("3", store.getStringExtra("store_id"));
        assertEquals("702", store.getStringExtra("cat_id"));
        assertEquals("US Shop", store.getStringExtra("third_cat_title"));
        Intent page = banner(home, banners, 3, PaymentWebview.class);
        // A page banner opens the web view with the backend base URL plus the page path.
        assertEquals(backendUrl() + "page/about-us", page.getStringExtra("url"));
        assertEquals("Banner", page.getStringExtra("Pagename"));
    }

    private static Intent banner(Activity home, ViewPager banners, int position, Class<?> expected) {
        ((View) banners.getAdapter().instantiateItem(banners, position)).performClick();
        return opened(home, expected);
    }

    private static String backendUrl() {
        try {
            return backend().baseUrl();
        } catch (IOException e) {
            // The IOException from the inherited backend() is rethrown as an AssertionError so
            // that callers need not declare it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theBarsOpenTheirScreensAndTheWishListAsksGuestsToSignIn() {
        DashboardActivity home = home(plain());
        // The two arrays are parallel: button i must open screens[i]. bt_search opens
        // DealsActivity, while search_dish opens the search screen.
        int[] buttons = {R.id.bt_cart, R.id.bt_categories, R.id.bt_search, R.id.bt_more, R.id.search_dish,
                R.id.relative_notifications, R.id.rel_spinner, R.id.rel_spinner_country};
        Class<?>[] screens = {CartActivity.class, CategoryActivity.class, DealsActivity.class, MoreActivity.class, SearchActivity.class,
                NotificatonActivity.class, LanguageSelectionActivity.class, CountySelectionActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            opened(home, screens[i]);
        }

        // As a guest, the wish icon starts nothing and shows a sign-in prompt with the
        // alert_account text. Its sign-in button starts LoginActivity for a result and closes the
        // prompt.
        home.findViewById(R.id.img_wish).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog prompt = shownWith(R.id.button_signin);
        assertEquals(home.getString(R.string.alert_account), ((TextView) prompt.findViewById(R.id.alert_text)).getText().toString());
        prompt.findViewById(R.id.button_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(prompt.isShowing());

        signInNewCustomer();
        DashboardActivity customers = home(plain());
        customers.findViewById(R.id.img_wish).performClick();
        // Once signed in, a new home opens the wish list directly.
        opened(customers, WishListActivity.class);
    }

    @Test
    public void aChosenCountryShowsItsFlagAndReloadsHome() {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class, plain()).setup();
        DashboardActivity home = screen.get();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_top_categories)).getAdapter() != null);
        PrefsStore session = new PrefsStore(home);
        assertEquals("Qatar", session.getCountry());
        assertFlag(home, R.drawable.flag_qatar);

        // Storing India, raising the flag and clearing the currency act as the picker's save. On
        // resume the screen shows India's flag, lowers the flag and reloads, and the currency is
        // written back as QR once that reload answers.
        session.setCountry("India");
        AppConfig.accessor.setCountryChanged(true);
        session.setCurrency("");
        screen.pause().resume();
        assertFlag(home, R.drawable.flag_india);
        assertFalse(AppConfig.accessor.getCountryChanged());
        waitFor(() -> "QR".equals(session.getCurrency()));
    }

    private static void assertFlag(Activity home, int flag) {
        Context app = RuntimeEnvironment.getApplication();
        // Comparing constant states checks that both drawables come from the same resource, since
        // the two drawable instances differ.
        assertEquals(app.getDrawable(flag).getConstantState(), ((ImageView) home.findViewById(R.id.img_country)).getDrawable().getConstantState());
    }

    @Test
    public void withoutANetworkHomeOffersARetryThatLoadsIt() throws IOException {
        // With no network, home shows the offline panel, hides the nested content, shows the
        // no_internet text and leaves no progress dialog showing.
        network(false);
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, plain()).setup().get();
        View offline = home.findViewById(R.id.home_no_internet);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.nested).getVisibility());
        assertEquals(home.getString(R.string.no_internet), ((TextView) home.findViewById(R.id.txt_product_2)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        network(true);
        // With the network back, retry loads home: the content returns, the panel hides and four
        // banners appear.
        home.findViewById(R.id.retry).performClick();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_top_categories)).getAdapter() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nested).getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(4, ((ViewPager) ((ViewGroup) home.findViewById(R.id.slider)).getChildAt(0)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRetryAfterTheDeviceFailedToRegisterShowsEachBannerOnce() throws Exception {
        // The real banner response is fetched first over plain OkHttp so the mock server can
        // replay the same body later.
        String banners = new OkHttpClient().newCall(new Request.Builder().url(backendUrl() + "ad-banners").build()).execute().body().string();
        MockWebServer late = answering();
        try {
            DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, plain()).setup().get();
            // The banners come once the network is gone, so only the registration after them fails
            assertTrue(late.takeRequest().getPath().endsWith("ad-banners"));
            network(false);
            late.enqueue(new MockResponse().setBody(banners));
            View offline = home.findViewById(R.id.home_no_internet);
            waitFor(() -> offline.getVisibility() == View.VISIBLE);

            network(true);
            // The retry must not add the banners a second time, so the pager still holds four.
            home.findViewById(R.id.retry).performClick();
            waitFor(() -> offline.getVisibility() == View.GONE);
            assertEquals(4, ((ViewPager) ((ViewGroup) home.findViewById(R.id.slider)).getChildAt(0)).getAdapter().getCount());
        } finally {
            // The mock server is shut down in finally so that it does not stay up when an
            // assertion fails.
            late.shutdown();
        }
    }

    @Test
    public void theConsolesPopupShowsOnceAskedAndItsButtonOpensTheCart() throws Exception {
        // Reflection clears FirebaseRemoteConfig's cached instance so that getInstance builds a
        // fresh one with these defaults. It is cleared again in finally so later tests do not see
        // them.
        java.lang.reflect.Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Map<String, Object> console = new HashMap<>();
        console.put("show_flexi_popup", true);
        // The JSON key "posstive_btn" is spelled as the screen reads it, since its value shows up
        // as the button text.
        console.put("flexi_popup_details", "{\"heading\":\"Eid sale\",\"description\":\"Half price\",\"posstive_btn\":\"Shop now\","
                + "\"negative_btn\":\"Later\",\"img_url\":\"" + backendUrl() + "img/b1.png\"}");
        try {
            FirebaseRemoteConfig.getInstance().setDefaults(console);
            home(plain());
            // Without the flexipopup extra no popup shows, even though the config allows one.
            assertNull(shownWith(R.id.heading));

            DashboardActivity home = home(plain().putExtra("flexipopup", true));
            Dialog popup = shownWith(R.id.heading);
            assertEquals("Eid sale", ((TextView) popup.findViewById(R.id.heading)).getText().toString());
            assertEquals("Shop now", ((TextView) popup.findViewById(R.id.positive_btn)).getText().toString());
            assertEquals(View.VISIBLE, popup.findViewById(R.id.image).getVisibility());
            // The positive button closes the popup and opens the cart.
            popup.findViewById(R.id.positive_btn).performClick();
            assertFalse(popup.isShowing());
            opened(home, CartActivity.class);

            // The console's file says no popup; it is fetched and activated once asked.
            home(plain().putExtra("flexipopup", true));
            // Once fetched and activated, the config turns the popup off, so none appears even
            // when the extra asks for it.
            assertNull(shownWith(R.id.heading));
        } finally {
            instance.set(null, null);
        }
    }

    @Test
    public void anUpdateFromTheStoreIsStartedOrResumedOnce() {
        // The store's update availability is changed between screens and is reset in finally so
        // that later tests see no update.
        AppUpdateManager store = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
        try {
            DashboardActivity current = home(plain());
            // With no update available, nothing is started for a result.
            assertNull(shadowOf(current).getNextStartedActivityForResult());

            store.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
            DashboardActivity outdated = home(plain());
            shadowOf(Looper.getMainLooper()).idle();
            // An available update starts exactly one flow, with request code 200. The second read
            // is null, so the flow is not started twice.
            assertEquals(200, shadowOf(outdated).getNextStartedActivityForResult().requestCode);
            assertNull(shadowOf(outdated).getNextStartedActivityForResult());

            store.setUpdateAvailability(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
            DashboardActivity updating = home(plain());
            shadowOf(Looper.getMainLooper()).idle();
            // An update already in progress is resumed the same way, once, with request code 200.
            assertEquals(200, shadowOf(updating).getNextStartedActivityForResult().requestCode);
            assertNull(shadowOf(updating).getNextStartedActivityForResult());
        } finally {
            store.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        }
    }
}
