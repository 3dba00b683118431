/*
 * Runs the same check on every screen listed in SCREENS. When the screen's error handler gets a
 * failure with no message, the latest toast must show the failure's toString instead. Each
 * activity is only built, and the shared progress dialog is shown first, as it would be while a
 * request runs. The handler is then found by reflection from its name and parameter types and
 * called directly.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketException;

import android.app.Activity;
import app.AppTestCase;
import app.network.ApiError;
import app.util.DialogHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorWithoutMessageTest extends AppTestCase {
    /**
     * Package prefix; each SCREENS entry is a class name relative to it.
     */
    private static final String FLOW = "dalmelio.admin.example.tejinder.dalmelio.flow.";
    /** The screens whose error handler toasts the exception's message, and the failure that reaches that toast. */
    private static final String[] SCREENS = {
        "edit_profile.EditProfileActivity", "order_history.OrderHistoryActivity", "deals.DealsActivity",
        "my_shipping_address.MyShippingAddressActivity", "forgot_password.ForgotPasswordActivity",
        "categrory.CategoryActivity", "search.SearchActivity", "add_new_shipping_address.AddNewShippingAddressActivity",
        "more.MoreActivity", "app_feedback.AppFeedbackActivity", "checkout.CheckOutActivity", "cart.CartActivity",
        "signup.SignupActivity", "notificationlist.NotificatonActivity", "login.LoginActivity",
        "reviews_list.ReviewsListActivity", "tracking_id.TrackingIdActivity", "seeallcategory.SeeAllCategoryActivity",
        "wish_list.WishListActivity", "dashboard.DashboardActivity", "product_details.ProductDetailsActivity",
        "guestlogin.OTPActivity", "guestlogin.OTPVerificationActivity", "productList.ProductListActivity",
        "change_password.ChangePasswordActivity socket", "payment.PaymentActivity socket", "coupon.CouponActivity socket",
    };

    @Test
    public void aFailureWithoutAMessageIsToastedByItsNameOnEveryScreen() throws Exception {
        for (String screen : SCREENS) {
            // A " socket" suffix marks screens that need a SocketException, rather than a plain
            // IOException, to reach the toast. The suffix is stripped before the class is loaded
            // but kept in the assertion message to name the screen.
            boolean socket = screen.endsWith(" socket");
            Class<?> type = Class.forName(FLOW + screen.replace(" socket", ""));
            // The activity is built without setup(), so onCreate has not run when the handler is
            // called.
            Activity activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class)).get();
            DialogHolder.Companion.showProgressDialog(activity, true);
            Throwable failure = socket ? new SocketException() : new IOException();
            // Passes the failure, a null ApiError and false, matching the (Throwable, ApiError,
            // boolean) signature that handler() requires.
            handler(type).invoke(activity, failure, null, false);
            // An exception without a message prints only its class name, for example
            // "java.io.IOException".
            assertEquals(screen, failure.toString(), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Returns the first method declared on the class itself named onError, showError or
     * onLoadFailure that takes (Throwable, ApiError, boolean). Inherited methods are not searched.
     * If none matches, the test fails with AssertionError.
     */
    private static Method handler(Class<?> type) {
        for (Method method : type.getDeclaredMethods())
            if (method.getName().matches("onError|showError|onLoadFailure")
                    && java.util.Arrays.equals(method.getParameterTypes(), new Class<?>[] {Throwable.class, ApiError.class, boolean.class})) return method;
        throw new AssertionError("no error handler in " + type);
    }
}
