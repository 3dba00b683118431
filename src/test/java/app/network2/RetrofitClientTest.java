package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import app.AppTestCase;
import dalmelio.admin.example.tejinder.dalmelio.model.OrderStatusModel;
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryModel;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest extends AppTestCase {
    /**
     * Each wrapper, the endpoint its callers mean, and the form fields in order: a plain name
     * carries the wrapper's next argument, name=value a value the wrapper sets itself.
     */
    private static final String[] WIRING = {
            "loginWithSocial POST socialmedia-users/2 id email access_token first_name last_name gender profile_picture device_type device_id",
            "registerCustomer POST user-registration first_name email password confirmpassword mobile_number gender device_id device_token device_type subscription last_name",
            "verifyPhone POST generate-OTP user_id user_type phone",
            "loginUser POST user-login email password device_id device_type=2 device_token",
            "getCartList POST cart-list Authorization device_id user_id",
            "getGeneralSettings GET general-settings",
            "getAdBanners GET ad-banners",
            "fetchPageByUrl POST notification-url-details url",
            "getCategories GET all-category-list",
            "getDealsOfDay POST deals-of-day offset limit filter",
            "removeFromCart POST remove-cart Authorization product_id size_id device_id device_type user_id",
            "getSeeAllCategories POST get-more-data listType offset limit",
            "getSearchSuggestions POST product-list device_id device_type Authorization offset limit search_key",
            "addToWishlist POST add-user-wishlist Authorization product_id size_id",
            "getCmsPage POST cms-list Authorization cms_name",
            "searchProducts POST product-list device_id device_type= offset limit category_id category_type search_key type user_id Authorization discount price sort_by brand store_id cat_id more",
            "submitSurveyAnswer POST app-feedback-update Authorization question_id answer_id",
            "getProductDetails POST product-details Authorization device_id device_type product_id product_url",
            "getAppFeedback POST app-feedback Authorization",
            "createCustomerProfile POST guest-user customer_name customer_email mobile_number device_id device_type device_token calling_code",
            "logoutUser POST logout Authorization",
            "resetPassword POST forgot-password Authorization email",
            "getPushNotificationList POST push-notification-list Authorization device_id device_type device_token user_id",
            "registerSocialMediaUser POST socialmedia-users/1 id email access_token first_name last_name gender profile_picture device_type device_id mobile_number",
            "getShippingAddress POST get-shipping-address user_id",
            "uploadProfileImage POST update-profile-img Authorization profile_img",
            "getUserDetails POST user-details user_id Authorization",
            "changePassword POST change-user-password user_id current_password new_password confirm_password Authorization",
            "getCouponList POST coupon-list user_id",
            "trackOrder POST track-orders tracking_id",
            "getMyOrders POST my-orders Authorization offset limit",
            "addShippingAddress POST add-shipping-address user_id user_type customer_name mobile_number map_address is_default area_id zone_id addr_email",
            "applyCoupon POST apply-coupon Authorization coupon_code product_id user_id delivery_option size_id quantity",
            "getAreasByZone POST area-details zone_id",
            "moveWishlistToCart POST wishlist-to-cart Authorization device_id device_type user_id",
            "saveAddress POST update-shipping-address user_id user_type customer_name mobile_number map_address zone_id ship_addr_id is_default area_id addr_email",
            "removeProfileImage POST remove-profile-img user-id Authorization",
            "placeOrder POST cod-payment user_id user_type device_id device_type ship_addr_id delivery_option sch_delivery_date delivery_slot coupon_code coupon_code_id purchase_type",
            "changeForgottenPassword POST update-password user_id new_password confirm_password",
            "getWishlist POST my-wishlist Authorization",
            "addToCart POST add-to-cart Authorization product_id size_id device_id device_type category_id user_id quantity",
            "buyNow POST buy-now product_id size_id device_id device_type category_id user_id Authorization quantity",
            "updateCartQuantity POST cart-update Authorization product_id size_id device_id device_type category_id user_id cart_quantity",
            "getDealsOfDayFilter POST deals-of-day-filter Authorization",
            "removeFromWishlist POST remove-wishlist Authorization wishlist_id",
            "removeUserWishlist POST remove-user-wishlist Authorization product_id size_id type",
            "emailInvoice POST email-invoice transaction_id user_id Authorization",
            "getStatesByCountry POST zone-details country_id",
            "editUserDetails POST edit-user-details first_name last_name mobile_number gender dob email Authorization",
            "resendOtp POST resend-otp mobile_number",
            "checkout POST checkout Authorization user_id user_type purchase_type delivery_method",
            "payWithCreditCard POST creditcard-pay-request user_id user_type device_id device_type ship_addr_id delivery_option sch_delivery_date delivery_slot coupon_code coupon_code_id purchase_type",
            "payWithDebitCard POST debit-pay-request user_id user_type device_id device_type ship_addr_id delivery_option sch_delivery_date delivery_slot coupon_code coupon_code_id purchase_type",
            "payWithPayPal POST paypal-payment user_id user_type device_id device_type ship_addr_id delivery_option sch_delivery_date delivery_slot coupon_code coupon_code_id purchase_type",
            "cancelOrder POST cancel-order order_id user_id device_id device_token Authorization",
            "getHomeDetails POST home-details device_id device_type user_id country device_token Authorization language",
            "submitReview POST write-product-review Authorization rating message product_id",
            "getOrderDetails POST view-order Authorization transaction_id"
    };

    @Test
    public void eachWrapperReachesTheEndpointItsCallersMeanAndParsesTheAnswer() throws Exception {
        for (String row : WIRING) {
            // Split on single spaces: word 0 is the wrapper, word 1 the HTTP method, word 2 the
            // path after /api/, and the rest the fields.
            String[] words = row.split(" ");
            List<String> args = new ArrayList<>();
            // For example, the loginUser row has four plain names and one fixed pair,
            // device_type=2, so args are v0 to v3 and the wrapper must take four parameters.
            for (int i = 3; i < words.length; i++) if (!words[i].contains("=")) args.add("v" + args.size());
            Method wrapper = null;
            // Name and parameter count pick the method; if none matches, the row fails at
            // assertNotNull with the row as its message.
            for (Method m : RetrofitClient.class.getMethods())
                if (m.getName().equals(words[0]) && m.getParameterCount() == args.size()) wrapper = m;
            assertNotNull(row, wrapper);
            // Empties the queue of earlier requests, so the request taken below belongs to this
            // row.
            while (backend().takeRequest(0) != null) { }

            // Slot 0 holds the parsed answer and slot 1 the error; the wait ends as soon as either
            // is set.
            Object[] answer = new Object[2];
            ((Observable<?>) wrapper.invoke(RetrofitClient.INSTANCE, args.toArray()))
                    .subscribe(value -> answer[0] = value, error -> answer[1] = error);
            // Waits up to waitFor's 15 s for either outcome.
            waitFor(() -> answer[0] != null || answer[1] != null);

            // Requests for other paths are skipped; after 5 s with none, request is null and the
            // row fails at the next assertion.
            RecordedRequest request = backend().takeRequest(5000);
            while (request != null && !request.getPath().startsWith("/api/" + words[2])) request = backend().takeRequest(5000);
            assertNotNull(row, request);
            // The method is checked apart from the path, so a row sent with the wrong method fails
            // even when the path matches.
            assertEquals(row, words[1], request.getMethod());
            List<String> sent = new ArrayList<>();
            // Empty pairs are dropped, so a GET row, which has no body, expects no fields, and its
            // row lists none.
            for (String pair : request.getBody().readUtf8().split("&"))
                if (!pair.isEmpty()) sent.add(URLDecoder.decode(pair, "UTF-8"));
            List<String> expected = new ArrayList<>();
            int next = 0;
            // Continuing the example, expected is email=v0, password=v1, device_id=v2,
            // device_type=2, device_token=v3. A fixed pair may be empty, as device_type= is for
            // searchProducts, and then the field must be sent with no value.
            for (int i = 3; i < words.length; i++) expected.add(words[i].contains("=") ? words[i] : words[i] + "=" + args.get(next++));
            // Names, values and order must all match; a missing, extra or reordered field fails
            // the row.
            assertEquals(row, expected, sent);

            // A failure passes only as an HTTP 401; any other error fails the row, through the
            // cast if it is not an HttpException.
            if (answer[1] != null) assertEquals(row, 401, ((HttpException) answer[1]).code());
            // A rejected call has no answer to parse, so the model check is skipped.
            if (answer[1] != null) continue;
            // get-more-data answers as SeeAllCategoryModel and checkout as OrderStatusModel; every
            // other endpoint parses into StatusModel.
            Class<?> model = words[2].equals("get-more-data") ? SeeAllCategoryModel.class
                    : words[2].equals("checkout") ? OrderStatusModel.class : StatusModel.class;
            // The exact class is compared, so a subclass would not pass.
            assertEquals(row, model, answer[0].getClass());
        }
    }

    @Test
    public void answersParseIntoTheModelsTheScreensRead() {
        StatusModel[] login = new StatusModel[1];
        RetrofitClient.INSTANCE.loginUser("sara@example.com", "Secret@1", "device-1", "token-1").subscribe(m -> login[0] = m);
        waitFor(() -> login[0] != null);
        // status is compared as the number 200, while the user id is compared as the text "1".
        assertEquals(200, login[0].getStatus());
        assertTrue(login[0].getStatus_Response().getToken().length() > 0);
        assertEquals("1", login[0].getStatus_Response().getUser_id());

        StatusModel[] zones = new StatusModel[1];
        // Country 1's first zone must parse with the numeric zone_id 1.
        RetrofitClient.INSTANCE.getStatesByCountry("1").subscribe(m -> zones[0] = m);
        waitFor(() -> zones[0] != null);
        assertEquals(1, zones[0].getStatus_Response().getZones().get(0).getZone_id());

        SeeAllCategoryModel[] more = new SeeAllCategoryModel[1];
        // top-category with offset 0 and limit 10 must give a non-empty header and at least one
        // item.
        RetrofitClient.INSTANCE.getSeeAllCategories("top-category", "0", "10").subscribe(m -> more[0] = m);
        waitFor(() -> more[0] != null);
        assertEquals(200, more[0].getStatus());
        assertTrue(more[0].getHeader_Name().length() > 0);
        assertTrue(more[0].getStatus_Response().size() > 0);
    }
}
