/*
 * Exercises the product details screen against the test backend. Each test sets the session
 * currency and opens ProductDetailsActivity in one of three ways: by a product_url link, by a VIEW
 * intent, or by the product id kept in PrefsStore. It then waits until the product name has
 * loaded. Interactions go through clicks, list taps and spinner selections, with the main looper
 * idled so that listeners and selection callbacks run. Outcomes are read from screen text, started
 * intents, toasts and alert dialogs, the session store, and the recently viewed database. Screens
 * started for a result, such as coupons, are built and their result handed back with
 * receiveResult.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.product_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.AppTestCase;
import app.productdb.ProductDatabase;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.coupon.CouponActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.GuestLoginActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.reviews_list.ReviewsListActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest extends AppTestCase {
    private static PrefsStore session() {
        // Built on the application context; the tests read back values the screen writes, such as
        // the product id, from this store.
        PrefsStore session = new PrefsStore(RuntimeEnvironment.getApplication());
        session.setCurrency("QR"); // the home screen keeps the shop's currency before any product opens
        return session;
    }

    private static ProductDetailsActivity open(Intent intent) {
        ProductDetailsActivity screen = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        // A non-empty name shows that the product answer has been applied, and later checks depend
        // on it.
        waitFor(() -> text(screen, R.id.txt_product_name).length() > 0);
        return screen;
    }

    private static ProductDetailsActivity openByLink(String slug) {
        // product_url carries the product's slug, such as cotton-crew-t-shirt.
        return open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("product_url", slug));
    }

    private static int count(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A finger's tap on a list row, which the screen's RecyclerItemClickListener turns into a click. */
    private static void tap(Activity screen, int list, int position) {
        tap((RecyclerView) screen.findViewById(list), position);
        // Idling for one second lets the click handling that the tap posts run before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks run on the main looper, so it is idled before any read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog and skips alerts already closed, so a stale alert is
        // never returned. Returns null when no alert is showing.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    private static String toastAfter(Runnable click) {
        // Resetting first makes the wait below see only a toast raised by this click.
        ShadowToast.reset();
        click.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent startedAfter(Activity screen, Runnable click) {
        click.run();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it took. getNextStartedActivity removes that
        // intent from the queue, so it cannot be read a second time.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aLinkOpensTheProductWithPricesVariantsReviewsAndKeepsItAsRecentlyViewed() {
        PrefsStore session = session();
        ProductDetailsActivity screen = openByLink("cotton-crew-t-shirt");
        assertEquals("Cotton Crew T-Shirt", text(screen, R.id.txt_product_name));
        assertEquals("QR 45.0", text(screen, R.id.txt_product_detected_price));
        assertEquals("QR 60.0", text(screen, R.id.txt_product_original_price));
        // The tag is the original price less the selling price: 60.0 − 45.0 = 15, and 15 of 60 is
        // 25%.
        assertEquals("Total QR 15 (25%)", text(screen, R.id.txt_product_tag));
        assertEquals(2, count(screen, R.id.recycler_color_list));
        assertEquals(2, count(screen, R.id.recycler_size_list));
        assertEquals(2, count(screen, R.id.recycler_user_ratings));
        assertEquals("4.3/5.0", text(screen, R.id.txt_product_rate));
        assertEquals(2, count(screen, R.id.recycler_product_specification));
        assertTrue(shown(screen, R.id.cod_text) && shown(screen, R.id.relative_product_delivery));
        // Opening by link also stores the product's id, 101, in the session.
        assertEquals("101", session.getProductId());
        // One recently viewed entry is kept, holding the id, the name and the price as shown.
        List<Tasks> viewed = new ProductDatabase(screen).getAllTasks();
        assertEquals(1, viewed.size());
        assertEquals("101", viewed.get(0).getProductId());
        assertEquals("Cotton Crew T-Shirt", viewed.get(0).getName());
        assertEquals("QR 45.0", viewed.get(0).getPrice());

        // a retry loads again: the delivery modes and time slots are not listed twice, nor the product kept twice
        ((TextView) screen.findViewById(R.id.txt_product_name)).setText("");
        screen.findViewById(R.id.retry).performClick();
        waitFor(() -> text(screen, R.id.txt_product_name).length() > 0);
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spinner_type_product)).getAdapter().getCount());
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spinner_delivery_time)).getAdapter().getCount());
        assertEquals(1, new ProductDatabase(screen).getAllTasks().size());

        // all reviews open by the product's link
        Intent reviews = startedAfter(screen, () -> screen.findViewById(R.id.user_review_list).performClick());
        assertEquals(ReviewsListActivity.class.getName(), reviews.getComponent().getClassName());
        // The reviews screen gets the same slug the product was opened with.
        assertEquals("cotton-crew-t-shirt", reviews.getStringExtra("product_url"));

        // a product that other people viewed opens through the session
        tap(screen, R.id.recycler_product_more_list, 1);
        assertEquals(ProductDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The tapped row's id, 103, is put in the session for the screen being opened.
        assertEquals("103", session.getProductId());
    }

    @Test
    public void aSharedProductLinkOpensTheProductScreen() {
        session();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.shop.example/product-details/cotton-crew-t-shirt"));
        android.content.pm.ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // The app's link filter must route this product-details path to ProductDetailsActivity.
        assertEquals(ProductDetailsActivity.class.getName(), handler.activityInfo.name);
        ProductDetailsActivity screen = open(link);
        // The link opens the same product, 101, as the slug cotton-crew-t-shirt.
        assertEquals("101", new PrefsStore(screen).getProductId());
    }

    @Test
    public void theSessionsProductOpensByIdAndGoesIntoTheCart() {
        PrefsStore session = session();
        signInNewCustomer(); // takes over what the test device's guest cart held, so the next customer's cart starts empty
        signInNewCustomer();
        session.setProductId("104");
        // With no extras, the screen loads the product whose id, 104, is in the session.
        ProductDetailsActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class));
        assertEquals("Smartphone X", text(screen, R.id.txt_product_name));
        // This product shows no size or colour lists and no cash-on-delivery note.
        assertTrue(!shown(screen, R.id.relative_product_size) && !shown(screen, R.id.relative_product_color) && !shown(screen, R.id.cod_text));
        assertEquals("0", text(screen, R.id.product_cart_counts));

        assertEquals("Added to your cart", toastAfter(() -> screen.findViewById(R.id.relative_button_add_to_cart).performClick()));
        // Adding updates both the cart badge and the session's cart count.
        assertEquals("1", text(screen, R.id.product_cart_counts));
        assertEquals("1", session.getCartCount());

        ProductDetailsActivity again = open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class));
        // Once the product is in the cart, the button reads Go to cart. Clicking it opens the cart
        // and finishes this screen.
        assertEquals("Go to cart", text(again, R.id.relative_button_add_to_cart));
        again.findViewById(R.id.relative_button_add_to_cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aChosenColourAndSizeShowTheirPriceAndStock() {
        session();
        ProductDetailsActivity screen = openByLink("cotton-crew-t-shirt");
        // Without a chosen size, adding is refused with a toast.
        assertEquals("Please choose a size", toastAfter(() -> screen.findViewById(R.id.relative_button_add_to_cart).performClick()));

        tap(screen, R.id.recycler_color_list, 1);
        // Colour 1 has its own price, 48.0, and its own two sizes.
        assertEquals("QR 48.0", text(screen, R.id.txt_product_detected_price));
        assertEquals(2, count(screen, R.id.recycler_size_list));

        tap(screen, R.id.recycler_size_list, 1);
        // Size 1 of that colour is out of stock: the sold-out label shows, delivery and quantity
        // hide, and adding is refused.
        assertTrue(shown(screen, R.id.txt_product_detaile_soldout));
        assertTrue(!shown(screen, R.id.relative_product_delivery) && !shown(screen, R.id.lin_product_qanty));
        assertEquals("This product is sold out", toastAfter(() -> screen.findViewById(R.id.relative_button_add_to_cart).performClick()));

        tap(screen, R.id.recycler_size_list, 0);
        assertTrue(!shown(screen, R.id.txt_product_detaile_soldout) && shown(screen, R.id.relative_product_delivery));
        assertEquals("QR 48.0", text(screen, R.id.txt_product_detected_price));
        // Size 0 is in stock, and the quantity spinner then offers ten choices.
        assertEquals(10, ((Spinner) screen.findViewById(R.id.spinner_product_qty)).getAdapter().getCount());

        // the big image opens the zoom on the chosen colour's images, at the one tapped in the slider
        tap(screen, R.id.recycler_image_slider, 1);
        Intent zoom = startedAfter(screen, () -> screen.findViewById(R.id.image_product_main).performClick());
        ProductZoomActivity zoomed = Robolectric.buildActivity(ProductZoomActivity.class, zoom).setup().get();
        assertEquals("Cotton Crew T-Shirt", text(zoomed, R.id.txt_title));
        assertEquals(2, count(zoomed, R.id.recycler_product));
        // The list holds the chosen colour's images, the first ending p101-2.png. Position is the
        // slider row tapped, 1.
        assertTrue(zoom.getStringArrayListExtra("list").get(0).endsWith("p101-2.png"));
        assertEquals(1, zoom.getIntExtra("position", 0));
    }

    @Test
    public void theWishlistHeartAddsThenRemoves() {
        session();
        signInNewCustomer();
        ProductDetailsActivity screen = openByLink("smartphone-x");
        // Each tap toggles the wishlist state: added, removed, added again, each reported by
        // toast.
        assertEquals("Added to your wishlist", toastAfter(() -> screen.findViewById(R.id.image_product_wishlist).performClick()));
        assertEquals("Removed from your wishlist", toastAfter(() -> screen.findViewById(R.id.image_product_wishlist).performClick()));
        assertEquals("Added to your wishlist", toastAfter(() -> screen.findViewById(R.id.image_product_wishlist).performClick()));
    }

    @Test
    public void buyNowTakesTheChosenSizeDeliveryAndCouponToCheckout() {
        session();
        signInNewCustomer();
        ProductDetailsActivity screen = openByLink("cotton-crew-t-shirt");
        // Size 0 is chosen first, since the coupon request carries its id, 1011.
        tap(screen, R.id.recycler_size_list, 0);
        select(screen, R.id.spinner_type_product, 3);
        // Delivery mode 3 shows the date field. Mode 1 hides it and shows its note of days and
        // price.
        assertTrue(shown(screen, R.id.delivery_types));
        select(screen, R.id.spinner_type_product, 1);
        assertTrue(!shown(screen, R.id.delivery_types) && shown(screen, R.id.txt_delivery_note));
        assertEquals("Delivered within 3 days\nDelivery price: QR 10", text(screen, R.id.txt_delivery_note));

        Intent ask = startedAfter(screen, () -> screen.findViewById(R.id.img_coupon_product).performClick());
        assertEquals(CouponActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("1011", ask.getStringExtra("size_id"));
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, ask).setup().get();
        ((EditText) coupons.findViewById(R.id.coupon_codes)).setText("SAVE10");
        coupons.findViewById(R.id.txt_apply).performClick();
        waitFor(coupons::isFinishing);
        // The coupon screen's result is handed back as Android would, which applies the code on
        // this screen.
        shadowOf(screen).receiveResult(ask, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("SAVE10\nYou save QR4.5", text(screen, R.id.txt_apply_product_coupon));

        // Spinner row 1 is a quantity of 2, as the quantity extra below shows.
        select(screen, R.id.spinner_product_qty, 1);

        // buying twice reads the applied coupon back from its shown form both times
        for (int i = 0; i < 2; i++) {
            Intent checkout = startedAfter(screen, () -> screen.findViewById(R.id.relative_button_buy_now).performClick());
            assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
            // Subtotal is 2 × 45.0 = 90.00, and the total is 90.00 − 4.5 = 85.50. The QR 10
            // delivery price is not added here.
            assertEquals("QR 90.00", checkout.getStringExtra("subTotalAmount"));
            assertEquals("QR 85.50", checkout.getStringExtra("totalAmount"));
            assertEquals("2", checkout.getStringExtra("quantity"));
            assertEquals("QR -4.5", checkout.getStringExtra("couponAmount"));
            assertEquals("1", checkout.getStringExtra("couponId"));
            assertEquals("SAVE10", checkout.getStringExtra("couponCode"));
            assertEquals("1", checkout.getStringExtra("deliveryId"));
            assertEquals("1011", checkout.getStringExtra("sizeId"));
            assertEquals("1", checkout.getStringExtra("userType"));
        }

        // another delivery mode drops the coupon, and a new one can be applied
        select(screen, R.id.spinner_type_product, 2);
        assertEquals("Apply coupon", text(screen, R.id.txt_apply_product_coupon));
        assertTrue(shown(screen, R.id.img_coupon_product) && !shown(screen, R.id.img_coupon_remove_product));
        Intent checkout = startedAfter(screen, () -> screen.findViewById(R.id.relative_button_buy_now).performClick());
        // Without the coupon, the total equals the subtotal, 90.00, and couponAmount is sent
        // empty.
        assertEquals("QR 90.00", checkout.getStringExtra("totalAmount"));
        assertEquals("", checkout.getStringExtra("couponAmount"));

        // a scheduled delivery takes its picked date and time slot along
        select(screen, R.id.spinner_type_product, 3);
        // Clicking the date field opens a DatePickerDialog. A day two days ahead is set in it and
        // confirmed with the positive button.
        screen.findViewById(R.id.delivery_types).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select(screen, R.id.spinner_delivery_time, 2);
        checkout = startedAfter(screen, () -> screen.findViewById(R.id.relative_button_buy_now).performClick());
        // Mode 3 is sent as deliveryId 3, with the date formatted dd-MM-yyyy and the text of time
        // slot 2.
        assertEquals("3", checkout.getStringExtra("deliveryId"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()), checkout.getStringExtra("scheduleDate"));
        assertEquals("12:00 PM - 03:00 PM", checkout.getStringExtra("scheduleTime"));
    }

    @Test
    public void refusalsForGuestsSoldOutItemsAndUnknownLinks() {
        session();
        // An unknown slug shows an alert, whose text is read from the standard message view.
        Robolectric.buildActivity(ProductDetailsActivity.class, new Intent().putExtra("product_url", "no-such-product")).setup();
        waitFor(() -> lastAlert() != null);
        assertEquals("Product not found", ((TextView) lastAlert().findViewById(android.R.id.message)).getText().toString());

        ProductDetailsActivity soldOut = openByLink("dark-chocolate-bar");
        assertEquals("This product is sold out", toastAfter(() -> soldOut.findViewById(R.id.relative_button_add_to_cart).performClick()));
        // Add to cart and buy now refuse an out-of-stock product with different toasts.
        assertEquals("This product can't be bought now", toastAfter(() -> soldOut.findViewById(R.id.relative_button_buy_now).performClick()));

        // a guest is asked to log in for the wishlist and coupons, and buys through the guest login
        ProductDetailsActivity guest = openByLink("wireless-earbuds");
        // No customer has signed in yet in this test, so the wishlist and the coupon show a login
        // alert instead of acting.
        guest.findViewById(R.id.image_product_wishlist).performClick();
        assertEquals("Please log in to use your wishlist", ((TextView) lastAlert().findViewById(R.id.alert_text)).getText().toString());
        guest.findViewById(R.id.img_coupon_product).performClick();
        assertEquals("Please log in to use a coupon", ((TextView) lastAlert().findViewById(R.id.alert_text)).getText().toString());
        Intent checkout = startedAfter(guest, () -> guest.findViewById(R.id.relative_button_buy_now).performClick());
        assertEquals(GuestLoginActivity.class.getName(), checkout.getComponent().getClassName());
        // Buy now for a guest goes to the guest login and carries the total, here QR 900.00.
        assertEquals("QR 900.00", checkout.getStringExtra("totalAmount"));

        // without cash on delivery, buying first warns; OK goes on to checkout
        signInNewCustomer();
        ProductDetailsActivity noCash = openByLink("smartphone-x");
        noCash.findViewById(R.id.relative_button_buy_now).performClick();
        // After sign-in, buy now on a product without cash on delivery shows an alert and starts
        // nothing. Its positive button goes on to checkout with codavailable 0.
        assertNull(shadowOf(noCash).getNextStartedActivity());
        Intent next = startedAfter(noCash, () -> lastAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("codavailable"));
    }
}
