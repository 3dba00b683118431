/*
 * Declares the backend's endpoints as a Retrofit interface, with one relative path for each
 * method. Retrofit generates the implementation: GET methods send no body, and the others send
 * form-url-encoded fields. Every method returns an RxJava Observable, so the request goes out only
 * when something subscribes, and a failing HTTP status reaches onError as an HttpException, which
 * ErrorHandler turns into an ApiError. Most replies map to StatusModel, while checkout and
 * get-more-data map to their own models. When an access token is sent, it travels as a form field
 * named Authorization, not as an HTTP header.
 */
package app.network

import rx.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

import dalmelio.admin.example.tejinder.dalmelio.model.OrderStatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryModel
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface ApiService {

    /**
     * The first argument goes out under the email key even though it is named user_mobile, and the
     * second goes under password. The device id, type and token accompany the credentials on every
     * login.
     */
    @FormUrlEncoded
    @POST("user-login")
    fun loginUser(@Field("email") user_mobile: String,
                  @Field("password") user_password: String,
                  @Field("device_id") user_device_id: String,
                  @Field("device_type") device_type: String,
                  @Field("device_token") device_token: String): Observable<StatusModel>

    /**
     * Creates a guest account from a name, an email and a phone number. calling_code is a key
     * separate from mobile_number, so the two values reach the server as distinct fields.
     */
    @FormUrlEncoded
    @POST("guest-user")
    fun createGuestUser(@Field("customer_name") customer_name: String,
                        @Field("customer_email") customer_email: String,
                        @Field("mobile_number") mobile_number: String,
                        @Field("device_id") device_id: String,
                        @Field("device_type") device_type: String,
                        @Field("device_token") device_token: String,
                        @Field("calling_code") calling_code: String): Observable<StatusModel>

    /**
     * Shares its path with loginSocialMediaUser and differs only by the suffix 1 here against 2
     * there. Only this variant sends mobile_number. user_id goes out as id and user_token goes out
     * as access_token.
     */
    @FormUrlEncoded
    @POST("socialmedia-users/1")
    fun registerSocialMediaUser(@Field("id") user_id: String,
                                @Field("email") user_email: String,
                                @Field("access_token") user_token: String,
                                @Field("first_name") first_name: String,
                                @Field("last_name") last_name: String,
                                @Field("gender") gender: String,
                                @Field("profile_picture") profile_picture: String,
                                @Field("device_type") device_type: String,
                                @Field("device_id") device_id: String,
                                @Field("mobile_number") mobile_number: String): Observable<StatusModel>

    /**
     * Takes the same first nine arguments in the same order as the registration call, leaving out
     * only the trailing mobile number, so the path suffix is what tells the server which action is
     * meant.
     */
    @FormUrlEncoded
    @POST("socialmedia-users/2")
    fun loginSocialMediaUser(@Field("id") user_id: String,
                             @Field("email") user_email: String,
                             @Field("access_token") user_token: String,
                             @Field("first_name") first_name: String,
                             @Field("last_name") last_name: String,
                             @Field("gender") gender: String,
                             @Field("profile_picture") profile_picture: String,
                             @Field("device_type") device_type: String,
                             @Field("device_id") device_id: String): Observable<StatusModel>

    @GET("general-settings")
    fun getGeneralSettings(): Observable<StatusModel>


    @FormUrlEncoded
    @POST("logout")
    fun logoutUser(@Field("Authorization") access_token: String): Observable<StatusModel>

    /**
     * Sends device, user, country and language context together with the token in one form. All
     * seven parameters are non-null Strings, so a Kotlin caller cannot omit a value by passing
     * null.
     */
    @FormUrlEncoded
    @POST("home-details")
    fun getHomeDetails(@Field("device_id") device_id: String,
                       @Field("device_type") device_type: String,
                       @Field("user_id") user_id: String,
                       @Field("country") country: String,
                       @Field("device_token") device_token: String,
                       @Field("Authorization") access_token: String,
                       @Field("language") language: String): Observable<StatusModel>

    /**
     * offset and limit go out as text, so the caller converts numeric paging positions before
     * calling. search_key is always present because its parameter is non-null.
     */
    @FormUrlEncoded
    @POST("product-list")
    fun getProductList(@Field("device_id") device_id: String,
                       @Field("device_type") device_type: String,
                       @Field("Authorization") access_token: String,
                       @Field("offset") offset: String,
                       @Field("limit") limit: String,
                       @Field("search_key") search_key: String): Observable<StatusModel>

    /**
     * Posts to the same product-list path as getProductList but sends seventeen fields, adding
     * category, type, discount, price, sort, brand, store and more filters plus user_id and the
     * token. Because the path is identical, only the set of keys present distinguishes the two
     * requests. category_id and cat_id are sent as two separate keys.
     */
    @FormUrlEncoded
    @POST("product-list")
    fun getFilteredProductList(@Field("device_id") device_id: String,
                               @Field("device_type") device_type: String,
                               @Field("offset") offset: String,
                               @Field("limit") limit: String,
                               @Field("category_id") category_id: String,
                               @Field("category_type") category_type: String,
                               @Field("search_key") search_key: String,
                               @Field("type") type: String,
                               @Field("user_id") user_id: String,
                               @Field("Authorization") access_token: String,
                               @Field("discount") discount: String,
                               @Field("price") price: String,
                               @Field("sort_by") sort_by: String,
                               @Field("brand") brand: String,
                               @Field("store_id") store_id: String,
                               @Field("cat_id") cat_id: String,
                               @Field("more") more: String): Observable<StatusModel>

    /**
     * Both product_id and product_url are present in every request, because both parameters are
     * non-null Strings.
     */
    @FormUrlEncoded
    @POST("product-details")
    fun getProductDetails(@Field("Authorization") access_token: String,
                          @Field("device_id") device_id: String,
                          @Field("device_type") device_type: String,
                          @Field("product_id") product_id: String,
                          @Field("product_url") product_url: String): Observable<StatusModel>

    /**
     * The first argument, named user_name, is sent as first_name. The confirmpassword key carries
     * the second password value exactly as passed. subscription (parameter subscript) and
     * last_name come after the device fields, so positional callers must keep that order.
     */
    @FormUrlEncoded
    @POST("user-registration")
    fun registerUser(@Field("first_name") user_name: String,
                     @Field("email") user_email: String,
                     @Field("password") user_password: String,
                     @Field("confirmpassword") user_confirmPassword: String,
                     @Field("mobile_number") user_mobile: String,
                     @Field("gender") gender: String,
                     @Field("device_id") device_id: String,
                     @Field("device_token") device_token: String,
                     @Field("device_type") device_type: String,
                     @Field("subscription") subscript: String,
                     @Field("last_name") last_name: String): Observable<StatusModel>

    /**
     * The token comes first and the email second. Since both are Strings, swapping them at a call
     * site still compiles but sends each value under the other key.
     */
    @FormUrlEncoded
    @POST("forgot-password")
    fun forgotPassword(@Field("Authorization") access_token: String,
                       @Field("email") user_email: String): Observable<StatusModel>

    /**
     * Fetches one profile by user_id, with the token sent alongside it.
     */
    @FormUrlEncoded
    @POST("user-details")
    fun getUserDetails(@Field("user_id") user_id: String,
                       @Field("Authorization") access_token: String): Observable<StatusModel>

    /**
     * profile_img is a plain String form value, not a multipart part, so whatever image the caller
     * has must be turned into that string before the call.
     */
    @FormUrlEncoded
    @POST("update-profile-img")
    fun updateProfileImage(@Field("Authorization") access_token: String,
                           @Field("profile_img") profile_img: String): Observable<StatusModel>

    /**
     * Every editable profile field, including dob and email, is a required non-null argument, so
     * even a partial edit has to supply all seven values.
     */
    @FormUrlEncoded
    @POST("edit-user-details")
    fun editUserDetails(@Field("first_name") first_name: String,
                        @Field("last_name") last_name: String,
                        @Field("mobile_number") user_mobile: String,
                        @Field("gender") user_gender: String,
                        @Field("dob") user_dob: String,
                        @Field("email") user_email: String,
                        @Field("Authorization") access_token: String): Observable<StatusModel>

    /**
     * Sends the user under the key user-id, spelled with a hyphen, while the other calls in this
     * interface use user_id.
     */
    @FormUrlEncoded
    @POST("remove-profile-img")
    fun removeProfileImage(@Field("user-id") user_id: String,
                           @Field("Authorization") access_token: String): Observable<StatusModel>

    /**
     * getAreaDetails takes a zone_id, so areas are looked up per zone. The zone_id and area_id
     * sent here are passed through as given, and is_default travels as text.
     */
    @FormUrlEncoded
    @POST("add-shipping-address")
    fun addShippingAddress(@Field("user_id") user_id: String,
                           @Field("user_type") user_type: String,
                           @Field("customer_name") customer_name: String,
                           @Field("mobile_number") mobile_number: String,
                           @Field("map_address") map_address: String,
                           @Field("is_default") is_default: String,
                           @Field("area_id") area_id: String,
                           @Field("zone_id") zone_id: String,
                           @Field("addr_email") addr_email: String): Observable<StatusModel>

    /**
     * Carries the same keys as addShippingAddress plus ship_addr_id, but in a different argument
     * order: zone_id comes before ship_addr_id, is_default and area_id. Since every argument is a
     * String, copying a call from the add method compiles but sends values under the wrong keys.
     */
    @FormUrlEncoded
    @POST("update-shipping-address")
    fun updateShippingAddress(@Field("user_id") user_id: String,
                              @Field("user_type") user_type: String,
                              @Field("customer_name") customer_name: String,
                              @Field("mobile_number") mobile_number: String,
                              @Field("map_address") map_address: String,
                              @Field("zone_id") zone_id: String,
                              @Field("ship_addr_id") ship_addr_id: String,
                              @Field("is_default") is_default: String,
                              @Field("area_id") area_id: String,
                              @Field("addr_email") addr_email: String): Observable<StatusModel>

    /**
     * Looks up addresses by user_id alone, with no token in the form.
     */
    @FormUrlEncoded
    @POST("get-shipping-address")
    fun getShippingAddress(@Field("user_id") user_id: String): Observable<StatusModel>

    /**
     * Sends product_id together with size_id, the same pair that removeUserWishlist takes to
     * remove an entry.
     */
    @FormUrlEncoded
    @POST("add-user-wishlist")
    fun addToWishlist(@Field("Authorization") access_token: String,
                      @Field("product_id") product_id: String,
                      @Field("size_id") size_id: String): Observable<StatusModel>

    /**
     * Removes an entry by a single wishlist_id. removeUserWishlist instead identifies the entry by
     * product, size and type and posts to a different path.
     */
    @FormUrlEncoded
    @POST("remove-wishlist")
    fun removeFromWishlist(@Field("Authorization") access_token: String,
                           @Field("wishlist_id") wishlist_id: String): Observable<StatusModel>

    /**
     * Identifies the entry by product_id and size_id rather than by a wishlist id, and passes the
     * type string through unchanged.
     */
    @FormUrlEncoded
    @POST("remove-user-wishlist")
    fun removeUserWishlist(@Field("Authorization") access_token: String,
                           @Field("product_id") product_id: String,
                           @Field("size_id") size_id: String,
                           @Field("type") type: String): Observable<StatusModel>

    /**
     * Sends no product or size, only the token, device and user identifiers, so the request covers
     * the wishlist as a whole rather than a single item.
     */
    @FormUrlEncoded
    @POST("wishlist-to-cart")
    fun moveWishlistToCart(@Field("Authorization") access_token: String,
                           @Field("device_id") device_id: String,
                           @Field("device_type") device_type: String,
                           @Field("user_id") user_id: String): Observable<StatusModel>

    /**
     * Sends no user_id, so the only user information in the form is the Authorization token.
     */
    @FormUrlEncoded
    @POST("my-wishlist")
    fun getWishlist(@Field("Authorization") access_token: String): Observable<StatusModel>

    /**
     * From this method on, parameters and return types are nullable. Retrofit leaves a null
     * argument out of the form body, and because the returned Observable may itself be null,
     * Kotlin callers need a safe call before subscribing. The count goes out under the key
     * quantity here, while updateCart sends it as cart_quantity.
     */
    @FormUrlEncoded
    @POST("add-to-cart")
    fun addToCart(@Field("Authorization") access_token: String?,
                  @Field("product_id") product_id: String?,
                  @Field("size_id") size_id: String?,
                  @Field("device_id") device_id: String?,
                  @Field("device_type") device_type: String?,
                  @Field("category_id") category_id: String?,
                  @Field("user_id") user_id: String?,
                  @Field("quantity") cart_quantity: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("cart-update")
    fun updateCart(@Field("Authorization") access_token: String?,
                   @Field("product_id") product_id: String?,
                   @Field("size_id") size_id: String?,
                   @Field("device_id") device_id: String?,
                   @Field("device_type") device_type: String?,
                   @Field("category_id") category_id: String?,
                   @Field("user_id") user_id: String?,
                   @Field("cart_quantity") cart_quantity: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("remove-cart")
    fun removeFromCart(@Field("Authorization") access_token: String?,
                       @Field("product_id") product_id: String?,
                       @Field("size_id") size_id: String?,
                       @Field("device_id") device_id: String?,
                       @Field("device_type") device_type: String?,
                       @Field("user_id") user_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("cart-list")
    fun getCartList(@Field("Authorization") access_token: String?,
                    @Field("device_id") device_id: String?,
                    @Field("user_id") user_id: String?): Observable<StatusModel?>?

    @GET(" all-category-list")
    fun getAllCategoryList(): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("resend-otp")
    fun resendOtp(@Field("mobile_number") mobile_number: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("creditcard-pay-request")
    fun payWithCreditCard(@Field("user_id") user_id: String?,
                          @Field("user_type") user_type: String?,
                          @Field("device_id") device_id: String?,
                          @Field("device_type") device_type: String?,
                          @Field("ship_addr_id") ship_addr_id: String?,
                          @Field("delivery_option") delivery_option: String?,
                          @Field("sch_delivery_date") sch_delivery_date: String?,
                          @Field("delivery_slot") delivery_slot: String?,
                          @Field("coupon_code") coupon_code: String?,
                          @Field("coupon_code_id") coupon_code_id: String?,
                          @Field("purchase_type") purchase_type: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("debit-pay-request")
    fun payWithDebitCard(@Field("user_id") user_id: String?,
                         @Field("user_type") user_type: String?,
                         @Field("device_id") device_id: String?,
                         @Field("device_type") device_type: String?,
                         @Field("ship_addr_id") ship_addr_id: String?,
                         @Field("delivery_option") delivery_option: String?,
                         @Field("sch_delivery_date") sch_delivery_date: String?,
                         @Field("delivery_slot") delivery_slot: String?,
                         @Field("coupon_code") coupon_code: String?,
                         @Field("coupon_code_id") coupon_code_id: String?,
                         @Field("purchase_type") purchase_type: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("paypal-payment")
    fun payWithPayPal(@Field("user_id") user_id: String?,
                      @Field("user_type") user_type: String?,
                      @Field("device_id") device_id: String?,
                      @Field("device_type") device_type: String?,
                      @Field("ship_addr_id") ship_addr_id: String?,
                      @Field("delivery_option") delivery_option: String?,
                      @Field("sch_delivery_date") sch_delivery_date: String?,
                      @Field("delivery_slot") delivery_slot: String?,
                      @Field("coupon_code") coupon_code: String?,
                      @Field("coupon_code_id") coupon_code_id: String?,
                      @Field("purchase_type") purchase_type: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("cod-payment")
    fun payCashOnDelivery(@Field("user_id") user_id: String?,
                          @Field("user_type") user_type: String?,
                          @Field("device_id") device_id: String?,
                          @Field("device_type") device_type: String?,
                          @Field("ship_addr_id") ship_addr_id: String?,
                          @Field("delivery_option") delivery_option: String?,
                          @Field("sch_delivery_date") sch_delivery_date: String?,
                          @Field("delivery_slot") delivery_slot: String?,
                          @Field("coupon_code") coupon_code: String?,
                          @Field("coupon_code_id") coupon_code_id: String?,
                          @Field("purchase_type") purchase_type: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("zone-details")
    fun getZoneDetails(@Field("country_id") country_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("coupon-list")
    fun getCouponList(@Field("user_id") user_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("update-password")
    fun updatePassword(@Field("user_id") user_id: String?,
                       @Field("new_password") new_password: String?,
                       @Field("confirm_password") confirm_password: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("change-user-password")
    fun changeUserPassword(@Field("user_id") user_id: String?,
                           @Field("current_password") current_password: String?,
                           @Field("new_password") new_password: String?,
                           @Field("confirm_password") confirm_password: String?,
                           @Field("Authorization") access_token: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("area-details")
    fun getAreaDetails(@Field("zone_id") zone_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("apply-coupon")
    fun applyCoupon(@Field("Authorization") access_token: String?,
                    @Field("coupon_code") coupon_code: String?,
                    @Field("product_id") product_id: String?,
                    @Field("user_id") user_id: String?,
                    @Field("delivery_option") delivery_option: String?,
                    @Field("size_id") size_id: String?,
                    @Field("quantity") cart_quantity: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("buy-now")
    fun buyNow(@Field("product_id") product_id: String?,
               @Field("size_id") size_id: String?,
               @Field("device_id") device_id: String?,
               @Field("device_type") device_type: String?,
               @Field("category_id") category_id: String?,
               @Field("user_id") user_id: String?,
               @Field("Authorization") access_token: String?,
               @Field("quantity") quantity: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("checkout")
    fun checkout(@Field("Authorization") access_token: String?,
                 @Field("user_id") user_id: String?,
                 @Field("user_type") user_type: String?,
                 @Field("purchase_type") purchase_type: String?,
                 @Field("delivery_method") delivery_method: String?): Observable<OrderStatusModel?>?

    @FormUrlEncoded
    @POST("my-orders")
    fun getMyOrders(@Field("Authorization") access_token: String?,
                    @Field("offset") offset: String?,
                    @Field("limit") limit: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("view-order")
    fun getOrderDetails(@Field("Authorization") access_token: String?,
                        @Field("transaction_id") transaction_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("cancel-order")
    fun cancelOrder(@Field("order_id") order_id: String?,
                    @Field("user_id") user_id: String?,
                    @Field("device_id") device_id: String?,
                    @Field("device_token") device_token: String?,
                    @Field("Authorization") access_token: String?): Observable<StatusModel>

    /**
     * rating is a String, so the caller converts a numeric score before calling. The review names
     * its product by product_id, and the only user information sent is the token, since no user_id
     * field is included.
     */
    @FormUrlEncoded
    @POST("write-product-review")
    fun writeProductReview(@Field("Authorization") access_token: String?,
                           @Field("rating") rating: String?,
                           @Field("message") message: String?,
                           @Field("product_id") product_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("push-notification-list")
    fun getPushNotificationList(@Field("Authorization") access_token: String?,
                                @Field("device_id") device_id: String?,
                                @Field("device_type") device_type: String?,
                                @Field("device_token") device_token: String?,
                                @Field("user_id") user_id: String?): Observable<StatusModel>?

    @FormUrlEncoded
    @POST("notification-url-details")
    fun getNotificationUrlDetails(@Field("url") url: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("deals-of-day")
    fun getDealsOfDay(@Field("offset") offset: String?,
                      @Field("limit") limit: String?,
                      @Field("filter") filter: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("deals-of-day-filter")
    fun getDealsOfDayFilter(@Field("Authorization") access_token: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("get-more-data")
    fun getMoreData(@Field("listType") list_type: String?,
                    @Field("offset") offset: String?,
                    @Field("limit") limit: String?): Observable<SeeAllCategoryModel?>?

    @FormUrlEncoded
    @POST("track-orders")
    fun trackOrders(@Field("tracking_id") tracking_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("app-feedback")
    fun getAppFeedback(@Field("Authorization") access_token: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("app-feedback-update")
    fun updateAppFeedback(@Field("Authorization") access_token: String?,
                          @Field("question_id") question_id: String?,
                          @Field("answer_id") answer_id: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("generate-OTP")
    fun generateOtp(@Field("user_id") user_id: String?,
                    @Field("user_type") user_type: String?,
                    @Field("phone") phone: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("cms-list")
    fun getCmsList(@Field("Authorization") access_token: String?,
                   @Field("cms_name") cms_name: String?): Observable<StatusModel?>?

    @FormUrlEncoded
    @POST("email-invoice")
    fun emailInvoice(@Field("transaction_id") transaction_id: String?,
                     @Field("user_id") user_id: String?,
                     @Field("Authorization") access_token: String?): Observable<StatusModel?>?

    @GET("ad-banners")
    fun getAdBanners(): Observable<StatusModel?>?
}
