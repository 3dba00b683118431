/*
 * Tests the wishlist screen against the backend. wish adds items directly through RetrofitClient,
 * open builds the screen, and settle waits out its progress dialog. row, empty, lastAlert and
 * message read the list, the empty state and alert dialogs. The tests cover counting, opening,
 * moving and deleting single items, a delete with no network, add-all and clear-all, and a
 * sold-out item that blocks add-all. Cart counts are read from the session, which the screen
 * updates.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.wish_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.DialogHolder;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WishListActivityTest extends AppTestCase {
    /** A customer whose cart starts empty: a first sign-in takes over what the test device's guest cart held. */
    private static PrefsStore customer() {
        signInNewCustomer();
        return signInNewCustomer();
    }

    private static void wish(PrefsStore session, String product, String size) {
        // A one-element array holds the answer because the lambda may only capture effectively
        // final locals. waitFor polls until the subscriber has filled it.
        StatusModel[] answer = new StatusModel[1];
        RetrofitClient.INSTANCE.addToWishlist(session.getUserToken(), product, size).subscribe(m -> answer[0] = m);
        waitFor(() -> answer[0] != null);
        // The setup fails here if the server did not accept the item, so later assertions do not
        // fail for the wrong reason.
        assertEquals(200, answer[0].getStatus());
    }

    private static void settle() {
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
        // After the spinner closes, 100 ms of looper time lets posted list updates run before
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static WishListActivity open() {
        WishListActivity screen = Robolectric.buildActivity(WishListActivity.class).setup().get();
        settle();
        return screen;
    }

    private static View row(Activity screen, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, so
        // this throws for a position past the end.
        return ((RecyclerView) screen.findViewById(R.id.recycler_wishlist_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean empty(Activity screen) {
        // Both conditions must hold: the empty panel is shown and the top bar is gone.
        return screen.findViewById(R.id.relative_wishlist_empty).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.relative_wishlist_top).getVisibility() == View.GONE;
    }

    private static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // This walks from the newest shown dialog backwards and returns the first alert still
        // showing, so alerts dismissed in earlier steps are skipped. It returns null when none is
        // showing.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theWishlistCountsItsItemsAndMovesOrDeletesOne() {
        PrefsStore session = customer();
        wish(session, "104", "1041");
        wish(session, "101", "1013");
        WishListActivity screen = open();
        // The count text is plural for two items and reads "(1) item" for one, as checked later.
        assertEquals("(2) items", text(screen, R.id.txt_wishlist_count));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_wishlist_list)).getAdapter().getItemCount());
        // Rows follow the order the items were added: row 0 is product 104, and row 1 is 101 in
        // size M.
        assertEquals("Smartphone X", ((TextView) row(screen, 0).findViewById(R.id.txt_wishlist_item_name)).getText().toString());
        assertEquals("M", ((TextView) row(screen, 1).findViewById(R.id.txt_product_size_wishlist)).getText().toString());
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.relative_color_bg_wishlist).getVisibility());
        row(screen, 1).findViewById(R.id.txt_wishlist_item_name).performClick();
        assertEquals(ProductDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening a row stores its product id in the session.
        assertEquals("101", session.getProductId());

        // Moving row 0 to the cart takes it off the list, so the former row 1 becomes row 0 and
        // the cart count goes from 0 to 1.
        row(screen, 0).findViewById(R.id.wishlist_item_cart).performClick();
        waitFor(() -> text(screen, R.id.txt_wishlist_count).equals("(1) item"));
        assertEquals("1", session.getCartCount());
        assertEquals("Cotton Crew T-Shirt", ((TextView) row(screen, 0).findViewById(R.id.txt_wishlist_item_name)).getText().toString());

        row(screen, 0).findViewById(R.id.wishlist_item_delete).performClick();
        waitFor(() -> empty(screen));
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeleteThatCannotReachTheShopClosesItsSpinner() throws Exception {
        wish(customer(), "104", "1041");
        WishListActivity screen = open();
        // Older toasts are cleared so the wait below ends only on a toast from this delete.
        ShadowToast.reset();
        try {
            network(false);
            row(screen, 0).findViewById(R.id.wishlist_item_delete).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // The finally block restores the network even if the wait fails, so later tests are
            // not left offline.
            network(true);
        }
        // The spinner must already be closed once the error toast has shown.
        assertFalse(DialogHolder.Companion.getProgressDialog().isShowing());
    }

    @Test
    public void addAllMovesEverythingToTheCartAndClearAllEmptiesTheList() {
        PrefsStore session = customer();
        wish(session, "104", "1041");
        wish(session, "108", "1081");
        WishListActivity screen = open();
        screen.findViewById(R.id.txt_wishlist_addcart).performClick();
        waitFor(() -> lastAlert() != null);
        // The alert reports how many items moved, and the cart count already reads 2 before the
        // alert is confirmed.
        assertEquals("2 item(s) moved to your cart", message(lastAlert()));
        assertEquals("2", session.getCartCount());
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(empty(screen));

        wish(session, "105", "1051");
        // retry reloads the list from the server and picks up the item added after the screen
        // opened.
        screen.findViewById(R.id.retry).performClick();
        settle();
        assertEquals("(1) item", text(screen, R.id.txt_wishlist_count));
        screen.findViewById(R.id.txt_wishlist_clearall).performClick();
        // Clear all first asks for confirmation, and the positive button carries it out.
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Your wishlist was cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(empty(screen));
    }

    @Test
    public void aSoldOutItemKeepsTheWishlistOutOfTheCart() {
        PrefsStore session = customer();
        WishListActivity screen = open();
        // A new customer's list starts empty, with the empty panel shown.
        assertTrue(empty(screen));

        wish(session, "109", "1091");
        wish(session, "104", "1041");
        screen.findViewById(R.id.retry).performClick();
        settle();
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.txt_soldout_wishlist).getVisibility());
        // Here item 109 shows as sold out, and with it listed, add-all shows its alert at once,
        // with no wait needed.
        screen.findViewById(R.id.txt_wishlist_addcart).performClick();
        assertEquals("Please remove the sold out products from your cart", message(lastAlert()));
        // A second of looper time lets any delayed work run. The cart stays at 0 and both items
        // stay listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", session.getCartCount());
        assertEquals("(2) items", text(screen, R.id.txt_wishlist_count));
    }
}
