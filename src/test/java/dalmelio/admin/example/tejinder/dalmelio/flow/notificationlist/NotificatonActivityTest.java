/*
 * Checks the notification list and the unseen count on the home screen, reusing the home, row and
 * tapRow helpers from DashboardActivityTest. list builds the screen and waits for its adapter, and
 * tapped returns the intent that a tapped row started. The first test depends on order: once the
 * list has been opened, a home screen built afterwards hides its count. An After hook turns the
 * network back on after every test.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist;

import static dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivityTest.home;
import static dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivityTest.tapRow;
import static dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificatonActivityTest extends AppTestCase {
    private static NotificatonActivity list() {
        NotificatonActivity screen = Robolectric.buildActivity(NotificatonActivity.class).setup().get();
        // The test treats the adapter being set as the sign that the list has finished loading.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recycler_notification_list)).getAdapter() != null);
        return screen;
    }

    private static Intent tapped(NotificatonActivity screen, int position) {
        tapRow(screen.findViewById(R.id.recycler_notification_list), position);
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent as it is read.
        // getNextStartedActivity removes it from the queue, so a second read would return null,
        // and the one-element array lets the lambda store it.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @After
    public void reconnect() throws IOException {
        network(true);
    }

    @Test
    public void aCustomerSeesTheShopsNotificationsNewestFirstAndHomeCountsThoseUnseen() {
        signInNewCustomer();
        DashboardActivity home = home(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        TextView unseen = home.findViewById(R.id.txt_counts);
        assertEquals(View.VISIBLE, unseen.getVisibility());
        // A new customer is expected to start with three unseen notifications.
        assertEquals("3", unseen.getText().toString());

        NotificatonActivity screen = list();
        RecyclerView rows = screen.findViewById(R.id.recycler_notification_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_notification).getVisibility());
        // Row 0 is the newest notification; row 2, checked below, is the oldest.
        View newest = row(rows, 0);
        assertEquals("Snacks", text(newest, R.id.txt_notification_list_title));
        assertEquals("New snacks are in.", text(newest, R.id.txt_notification_list_message));
        assertEquals("Welcome", text(row(rows, 2), R.id.txt_notification_list_title));

        // Built after the list was opened, the home screen finds nothing unseen and hides the
        // badge.
        DashboardActivity later = home(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        assertEquals(View.GONE, later.findViewById(R.id.txt_counts).getVisibility());
    }

    @Test
    public void aTappedNotificationOpensWhatItsLinkNames() {
        signInNewCustomer();
        NotificatonActivity screen = list();

        // Row 1 links to a product and passes the product key as product_url. Row 0 links to a
        // category and passes its id, a type of "2" and its title.
        Intent product = tapped(screen, 1);
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("cotton-crew-t-shirt", product.getStringExtra("product_url"));

        Intent category = tapped(screen, 0);
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("41", category.getStringExtra("category_id"));
        assertEquals("2", category.getStringExtra("type"));
        assertEquals("Snacks", category.getStringExtra("third_cat_title"));

        // Row 2's link matches neither kind, so only a toast appears and no activity is started.
        // The wait allows for the toast to come after asynchronous work.
        tapRow(screen.findViewById(R.id.recycler_notification_list), 2);
        waitFor(() -> "This link can't be opened".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheListOffersARetryThatAsksAGuestToSignIn() throws IOException {
        network(false);
        // The screen is built offline and without signing in, so the retry later on meets a guest.
        NotificatonActivity screen = Robolectric.buildActivity(NotificatonActivity.class).setup().get();
        View offline = screen.findViewById(R.id.notification_list_no_internet);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_main_notification_list).getVisibility());
        assertEquals(screen.getString(R.string.no_internet), ((TextView) screen.findViewById(R.id.txt_product_2)).getText().toString());

        network(true);
        // Even with the network back, a guest's retry raises the sign-in prompt instead of
        // loading. Its button starts LoginActivity for a result.
        screen.findViewById(R.id.retry).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.button_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
