/*
 * Drives the payment screen end to end under Robolectric. Each test signs in a new customer, fills
 * a cart and a shipping address through the app's Retrofit client, opens checkout, and builds
 * PaymentActivity from the intent checkout starts. From there a test clicks a method radio and
 * then confirm, and follows the next started activity: the OTP screen for cash, or PaymentWebview
 * for online gateways. Results are handed back with receiveResult. The placed order is then
 * checked against the backend by tracking the number the confirmation screen shows. The helpers
 * must run in this order because each screen is built from the intent the one before it started.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import app.AppTestCase;
import app.network2.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsStore;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.checkout.CheckOutActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin.OTPVerificationActivity;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import i.a.a.a.a.e.payment.PaymentJsBridge;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends AppTestCase {
    /** The payment screen that the checkout opens for a customer with the product in the cart. */
    private static PaymentActivity checkedOut(String product, String size) {
        // Returns only the set-up activity. Tests that must pause and resume the screen call
        // paying instead, to keep the controller.
        return paying(product, size).get();
    }

    private static ActivityController<PaymentActivity> paying(String product, String size) {
        // A fresh customer on each call keeps carts from other tests from adding up. The currency
        // is set before checkout reads its amounts.
        PrefsStore s = signInNewCustomer();
        s.setCurrency("QR");
        // The cart item and address are created on the backend first, so checkout has an address
        // to show; the wait on txt_name below depends on it.
        call(RetrofitClient.INSTANCE.addToCart(s.getUserToken(), product, size, DEVICE, "2", "", s.getUserId(), "1"));
        call(RetrofitClient.INSTANCE.addShippingAddress(s.getUserId(), "1", "Amal Test", "+974-55501234", "Street 5", "1", "101", "1", "amal@example.com"));
        // The extras match what checkout is given from the cart. The total of QR 40 is the
        // subtotal of 30 plus delivery of 10, which matches the 40.0 that assertPlaced later
        // expects.
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class).putExtra("userType", "1").putExtra("noOfItems", "1")
                .putExtra("deliverycharge", "QR 10").putExtra("subTotalAmount", "QR 30").putExtra("couponAmount", "")
                .putExtra("totalAmount", "QR 40").putExtra("deliveryId", "1").putExtra("codavailable", "1");
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, fromCart).setup().get();
        // Submit is clicked only after the address has loaded, which the test detects by the name
        // field showing the address just added.
        waitFor(() -> text(checkout, R.id.txt_name).equals("Amal Test"));
        checkout.findViewById(R.id.txt_submit).performClick();
        // Whatever checkout started for a result is taken off that queue unused; the payment
        // screen is built from the next plainly started intent.
        shadowOf(checkout).getNextStartedActivityForResult();
        // Returns the controller after setup, so a test can still pause and resume the screen.
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(checkout).getNextStartedActivity()).setup();
    }

    /** The gateway URL that a payment method opens. */
    private static String payOnline(PaymentActivity screen, int method) {
        // Clearing first means the wait below only sees the start caused by this click. That lets
        // one screen call this helper more than once.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(method).performClick();
        screen.findViewById(R.id.txt_confirmation).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        // The gateway page opens in the app's own PaymentWebview, which receives the page address
        // in the url extra.
        assertEquals(PaymentWebview.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("url");
    }

    /** The confirmation shows the order the shop placed, at this total. */
    private static void assertPlaced(Intent confirmed, String total) {
        assertEquals(ConfirmationActivity.class.getName(), confirmed.getComponent().getClassName());
        Activity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, confirmed).setup().get();
        // The tracking number on screen is sent to trackOrder. The order id and total in that
        // answer must match the screen and the expected total, which shows the backend really
        // placed the order.
        StatusModel tracked = call(RetrofitClient.INSTANCE.trackOrder(text(confirmation, R.id.txt_trackid)));
        assertEquals(text(confirmation, R.id.txt_order_no), tracked.getStatus_Response().getOrder_id());
        assertEquals(total, tracked.getStatus_Response().getPrice_info().getTotal_amount());
    }

    @Test
    public void cashOnDeliveryConfirmsThePhoneByCodeThenPlacesTheOrder() {
        PaymentActivity screen = checkedOut("108", "1081");
        // c4 is the cash choice. Confirming it starts a code check for a result instead of placing
        // the order at once.
        screen.findViewById(R.id.c4).performClick();
        screen.findViewById(R.id.txt_confirmation).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult otp = shadowOf(screen).getNextStartedActivityForResult();
        // The OTP screen is told it came from payment and gets the address phone without its
        // country prefix: +974-55501234 gives 55501234.
        assertEquals("payment 55501234", otp.intent.getStringExtra("from") + " " + otp.intent.getStringExtra("phonenumber"));
        // The expected code travels in the intent, so the test can type it in.
        String code = otp.intent.getStringExtra("otp");

        OTPVerificationActivity verify = Robolectric.buildActivity(OTPVerificationActivity.class, otp.intent).setup().get();
        int[] boxes = {R.id.et_otp_one, R.id.et_otp_two, R.id.et_otp_three, R.id.et_otp_four, R.id.et_otp_five, R.id.et_otp_six};
        // Each of the six boxes takes one character: box i gets code.substring(i, i + 1).
        for (int i = 0; i < 6; i++) ((TextView) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        verify.findViewById(R.id.txt_get_otp).performClick();
        assertTrue(verify.isFinishing());
        // Started activities are cleared so that the wait below only sees what the verification
        // result triggers.
        shadowOf(screen).clearNextStartedActivities();
        // Hands the OTP screen's result code and intent back as Android would, which leads the
        // payment screen to place the order.
        shadowOf(screen).receiveResult(otp.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertPlaced(shadowOf(screen).getNextStartedActivity(), "40.0");
    }

    @Test
    public void aCardPaymentEndsOnTheGatewaysAnswer() throws Exception {
        String url = payOnline(checkedOut("108", "1081"), R.id.c1);
        // A card payment goes to a gateway page under the backend's pay/ path.
        assertTrue(url, url.startsWith(backend().baseUrl() + "pay/"));
        PaymentWebview web = Robolectric.buildActivity(PaymentWebview.class, new Intent().putExtra("url", url)).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The page reaches the app through the object registered as HtmlViewer. The test calls it
        // directly with page HTML instead of running JavaScript.
        PaymentJsBridge bridge = (PaymentJsBridge) shadowOf(view).getJavascriptInterface("HtmlViewer");
        OkHttpClient browser = new OkHttpClient();

        // The gateway page is fetched with a plain GET. Its HTML alone, with no paid result, leads
        // to the failure screen.
        bridge.showHTML(browser.newCall(new Request.Builder().url(url).build()).execute().body().string());
        assertEquals(PaymentFailureActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // another site's page gets no say; a result page the confirmation can't read still confirms
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://elsewhere.example/pay", null);
        bridge.showHTML("<html><body><pre>{\"Status\":200}</pre></body></html>");
        assertNull(shadowOf(web).getNextStartedActivity());
        // Once the page that started is the gateway url again, the bridge acts on the HTML it is
        // given.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        bridge.showHTML("<html><body><pre>{\"Status\":200}</pre></body></html>");
        Activity unread = Robolectric.buildActivity(ConfirmationActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        // The confirmation opens, but its order number stays empty because the body carries only a
        // status.
        assertEquals("", text(unread, R.id.txt_order_no));

        // Posting result=paid to the same url returns the page shown after success. Passed to the
        // bridge, it leads to the confirmation of a placed order at 40.0.
        bridge.showHTML(browser.newCall(new Request.Builder().url(url).post(new FormBody.Builder().add("result", "paid").build()).build()).execute().body().string());
        assertPlaced(shadowOf(web).getNextStartedActivity(), "40.0");
    }

    @Test
    public void anAddressPickedOnTheListStaysAfterOneTheListStoredEarlier() {
        // Keeps the controller so the screen can be paused and resumed, like a real return from
        // the address list.
        ActivityController<PaymentActivity> paying = paying("108", "1081");
        PaymentActivity screen = paying.get();
        // the list's select mode stores its pick, which the screen reads as it resumes
        PrefsStore s = new PrefsStore(screen);
        s.setShipAddressId("1");
        s.setShipAddressName("Stored Pick");
        s.setShipAddress("Old Street");
        s.setShipPhone("+974-55501234");
        s.setShipArea("");
        // The flag is set together with the stored fields, as the list's select mode does, before
        // the resume that reads them.
        AppConfig.accessor.setShipAddressChanged(true);
        paying.pause().resume();
        assertEquals("Stored Pick", text(screen, R.id.txt_name));

        screen.findViewById(R.id.txt_shipping_address).performClick();
        // The screen is paused before the result arrives, the order in which Android delivers it.
        // Resume must then keep the returned pick rather than the stored one, which still says
        // Stored Pick.
        paying.pause();
        // Result code 1, with the ship_addr_id, name, address, phoneNumber and areaName extras,
        // forms the list's answer.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1, new Intent().putExtra("ship_addr_id", "2")
                .putExtra("name", "New Pick").putExtra("address", "New Street").putExtra("phoneNumber", "+974-55501234").putExtra("areaName", ""));
        paying.resume();
        assertEquals("New Pick", text(screen, R.id.txt_name));
    }

    @Test
    public void eachOnlineMethodOpensAGatewayAndCashNeedsEveryItemToAllowIt() {
        PaymentActivity screen = checkedOut("108", "1081");
        // Confirming with no method chosen only shows a toast and starts nothing.
        screen.findViewById(R.id.txt_confirmation).performClick();
        assertEquals("Please choose a payment method", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // payOnline clears earlier starts each time, so both gateways can be opened from one
        // screen. c2 and c3 must lead to different pay pages under /api/pay/.
        String paypal = payOnline(screen, R.id.c2), naps = payOnline(screen, R.id.c3);
        assertTrue(paypal.contains("/api/pay/") && naps.contains("/api/pay/") && !naps.equals(paypal));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.c4).getVisibility());
        // Cash stays offered for a cart with product 108. A cart holding 104 gets a payment screen
        // with c4 gone.
        assertEquals(View.GONE, checkedOut("104", "1041").findViewById(R.id.c4).getVisibility());
    }
}
