/*
 * Robolectric tests for the deals screen. They run against the backend that AppTestCase provides,
 * or against a MockWebServer that answering() puts in its place. open() discards earlier recorded
 * requests, builds DealsActivity and waits for the first page to bind, so that sent(...) and the
 * row checks see only that screen's traffic. answering(), busy() and scrollToTheEndUntil() are
 * public so other tests can queue answers and drive paging. The progress dialog from DialogHolder
 * outlives each test, so every test must end only after its last answer has hidden it.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.deals.DealsAdapter;
import app.util.AppConfig;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.ProList;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealsActivityTest extends AppTestCase {
    /** The progress dialog is kept for the process: each test lets its last answer close it. */
    @After
    public void letTheLastAnswerArrive() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    private static DealsActivity open() throws Exception {
        // Drains every request recorded so far; takeRequest(0) gives null once none is waiting.
        // Without this, sent(...) could match a request left over from an earlier test.
        while (backend().takeRequest(0) != null) { }
        // setup() takes the activity through create, start and resume, which is what sends the
        // first page request.
        DealsActivity screen = Robolectric.buildActivity(DealsActivity.class).setup().get();
        // The page is loaded off the main thread, so the test polls until the adapter holds at
        // least one deal.
        waitFor(() -> deals(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    private static RecyclerView deals(DealsActivity screen) {
        return screen.findViewById(R.id.recycler_deals);
    }

    private static View row(RecyclerView list, int position) {
        // Advances the main looper clock so that posted layout and bind work runs first;
        // findViewByPosition gives null for a position that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void showsTheDealsOfTheDayAndGetDealOpensTheProduct() throws Exception {
        DealsActivity screen = open();
        // The first page goes out with offset 0, a page size of 10 and an empty filter.
        assertEquals(List.of("offset=0", "limit=10", "filter="), sent("deals-of-day"));
        assertEquals(3, deals(screen).getAdapter().getItemCount());
        // Row 0 carries a coupon code, so its get-deal button is hidden; row 1 has none and keeps
        // the button.
        View coupon = row(deals(screen), 0), plain = row(deals(screen), 1);
        assertEquals("SAVE10", ((TextView) coupon.findViewById(R.id.lable_deals_qtsummer)).getText().toString());
        assertEquals(View.GONE, coupon.findViewById(R.id.getdeals).getVisibility());
        assertEquals("Smartphone X", ((TextView) plain.findViewById(R.id.txt_deals_title)).getText().toString());

        // Get deal starts ProductDetailsActivity, and the chosen product id is checked in
        // PrefsStore, not in the intent.
        plain.findViewById(R.id.getdeals).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("104", new PrefsStore(screen).getProductId());
    }

    @Test
    public void theFilterDialogNarrowsTheDealsToTheChosenCategory() throws Exception {
        DealsActivity screen = open();
        screen.findViewById(R.id.fab).performClick();
        // The dialog's list is filled after an answer arrives, so the test waits until the list
        // view exists in the newest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recy_deals_filter_by) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView filters = filter.findViewById(R.id.recy_deals_filter_by);
        assertEquals(4, filters.getAdapter().getItemCount());
        View electronics = row(filters, 1);
        // A filter row shows the category name followed by its deal count in brackets.
        assertEquals("Electronics (1)", ((TextView) electronics.findViewById(R.id.txt_deals_filter_name)).getText().toString());

        // Clears the recorded requests again, so the next sent(...) sees only the request made by
        // the filter tap.
        while (backend().takeRequest(0) != null) { }
        tap(filters, 1);
        assertFalse(filter.isShowing());
        // Choosing row 1 closes the dialog and asks for the first page again with filter=2; the
        // chosen name is then kept in PrefsStore.
        assertEquals(List.of("offset=0", "limit=10", "filter=2"), sent("deals-of-day"));
        waitFor(() -> deals(screen).getAdapter().getItemCount() > 0);
        assertEquals(1, deals(screen).getAdapter().getItemCount());
        assertEquals("Electronics", new PrefsStore(screen).getDealFilter());
    }

    @Test
    public void aReusedRowShowsItsOwnDealsOpenStateAndValidity() throws Exception {
        // A bare AppCompatActivity hosts the DealsAdapter, so the row binding is tested with no
        // deals screen and no page request.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<ProList> items = new ArrayList<>(List.of(deal("2026-01-05 12:30:00")));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // With an item animator, notifyItemChanged binds the change into a second view holder;
        // turning it off rebinds the same row view, which is what assertSame relies on.
        list.setItemAnimator(null);
        list.setAdapter(new DealsAdapter(items, host));
        host.setContentView(list);
        View row = row(list, 0);
        // The expiry timestamp is shown after "Valid till" as a two-digit day, short month name,
        // year and 12-hour time.
        assertEquals("Valid till 05 Jan 2026 12:30 PM", text(row, R.id.valid_date));
        row.findViewById(R.id.lin_detailes).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_description).getVisibility());

        // Rebinding the row to a deal with an empty expiry must clear the date and collapse the
        // description that the earlier click opened; a stale value here would show the previous
        // item's state.
        items.set(0, deal(""));
        list.getAdapter().notifyItemChanged(0);
        assertSame(row, row(list, 0));
        assertEquals("", text(row, R.id.valid_date));
        assertEquals(View.GONE, row.findViewById(R.id.txt_description).getVisibility());
    }

    /**
     * The image URL points at the test backend, so any image load stays local; 104 is the product
     * id the get-deal check expects.
     */
    private static ProList deal(String expiry) throws IOException {
        return new ProList(104, "Smartphone X", "2", "4", "2", "60", "45", "25%", backend().baseUrl() + "img/p104.png",
                "Electronics", expiry, "", "", "<p>Fast</p>", false);
    }

    /** Points the app at a server that gives these answers in turn, in place of the stand-in. */
    public static MockWebServer answering(MockResponse... answers) throws IOException {
        // Answers are served in the order they were queued, one per request.
        MockWebServer server = new MockWebServer();
        for (MockResponse answer : answers) server.enqueue(answer);
        server.start();
        // The base URL must be set before createRetrofit runs, because the rebuilt client takes it
        // at build time; the caller has to shut the server down.
        AppConfig.accessor.setBaseUrl(server.url("/api/").toString());
        RetrofitClient.INSTANCE.initApiService(RetrofitClient.INSTANCE.createRetrofit());
        return server;
    }

    /** Scrolls to the list's end once per page after the first, each time until the server has answered that page. */
    public static void scrollToTheEndUntil(RecyclerView list, MockWebServer server, int requests) {
        // Counting starts at 2 because opening the screen already sent the first request; each
        // pass expects exactly one more.
        for (int asked = 2; asked <= requests; asked++) {
            int sent = asked;
            // Moving up one pixel and then far down makes the list scroll even when it already
            // sits at its end, which sets off the next-page check again.
            list.scrollBy(0, -1);
            list.scrollBy(0, 5000);
            // Waits for both the request count and the hidden dialog, so the answer has been
            // handled before the next scroll.
            waitFor(() -> server.getRequestCount() == sent && !DialogHolder.Companion.getProgressDialog().isShowing());
        }
    }

    public static MockResponse busy() {
        return new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"error\":\"Busy\"}");
    }

    @Test
    public void aLaterPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        // The real first page is fetched and its total raised to 20, so after 3 items the screen
        // believes more pages exist.
        String page = new OkHttpClient().newCall(new Request.Builder().url(backend().baseUrl() + "deals-of-day?offset=0&limit=10&filter=").build())
                .execute().body().string().replaceFirst("\"totNumItems\":\\d+", "\"totNumItems\":20");
        // The queue holds the first page, an HTTP 500, an HTTP 200 whose body reports status 400,
        // and then the page again.
        MockWebServer server = answering(new MockResponse().setBody(page), busy(),
                new MockResponse().setBody("{\"Status\":400,\"Status_Response\":{\"Message\":\"Busy\"}}"), new MockResponse().setBody(page));
        try {
            RecyclerView list = deals(Robolectric.buildActivity(DealsActivity.class).setup().get());
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            // The next page fails, then the shop answers it with "not 200", and the third time it is sent
            scrollToTheEndUntil(list, server, 4);
            // Only the fourth answer adds rows: 3 from the first page plus 3 more gives 6; the two
            // failures added nothing.
            assertEquals(6, list.getAdapter().getItemCount());
            // Discards the first-page request so that the loop sees only the later ones.
            server.takeRequest();
            // Requests 2 to 4 all ask for offset 10, which shows a failed page is asked for again
            // and not skipped.
            for (int i = 2; i <= 4; i++) assertTrue(server.takeRequest().getBody().readUtf8().startsWith("offset=10&"));
        } finally {
            // Runs even when an assertion fails, so the network is back on and the server is
            // stopped for the next test.
            network(true);
            server.shutdown();
        }
    }

    @Test
    public void withoutANetworkItSaysSo() throws IOException {
        try {
            network(false);
            DealsActivity screen = Robolectric.buildActivity(DealsActivity.class).setup().get();
            // The toast can appear after setup returns, so the test waits for it before comparing
            // its text.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        } finally {
            network(true);
        }
    }
}
