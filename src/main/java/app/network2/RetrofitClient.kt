/*
 * Builds one Retrofit client for the app and exposes each server call as an RxJava 1 Observable
 * that does its network work on a background thread and reports back on the Android main thread.
 * On first access of the object, init calls createRetrofit, which sets up an OkHttp client with an
 * ApiKey header, basic logging and 90-second timeouts. initApiService then turns that Retrofit
 * into the ApiService proxy held in apiService. Every other public method forwards its String
 * arguments to one ApiService method, sometimes reordered or with a fixed value added, then
 * applies subscribeOn(Schedulers.newThread()) and observeOn(AndroidSchedulers.mainThread()).
 * Nothing is sent until a caller subscribes, and each new subscription sends the request again.
 */
package app.network2

import app.network.ApiService
import app.util.AppConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import dalmelio.admin.example.tejinder.dalmelio.model.OrderStatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryModel
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import rx.Observable
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * As a Kotlin object, this is initialised once, on first access, under the JVM's
 * class-initialisation lock. If init throws, for example because Retrofit rejects the base URL,
 * the first access fails with ExceptionInInitializerError. Later accesses then fail with
 * NoClassDefFoundError instead of retrying.
 */
object RetrofitClient {

    /**
     * Every wrapper reads this field at the moment it is called. Assigning a new ApiService, for
     * instance through initApiService with another Retrofit, changes where later calls go.
     * Observables that were already returned keep the old target.
     */
    lateinit var apiService : ApiService
    /**
     * createRetrofit sets this to the builder behind the current Retrofit client. It is null only
     * until that first call, which happens inside init, so it is non-null once the object is
     * usable.
     */
    var httpClientBuilder : OkHttpClient.Builder? = null
    // Callers write RetrofitClient.instance.x and RetrofitClient.api.x for the object itself.
    val instance get() = this
    val api get() = this

    init {

        // This must run inside init. apiService is lateinit, so reading it before
        // initApiService has assigned it throws UninitializedPropertyAccessException.
        createRetrofit().let {
            // Order matters here. The Retrofit instance must be fully built, with client,
            // converter and call adapter, before create is called on it inside initApiService.
            initApiService(it)
        }

    }



    /**
     * Each call builds a new OkHttp client and Retrofit and overwrites httpClientBuilder, but it
     * leaves apiService alone. A new configuration takes effect only after its result is passed to
     * initApiService.
     */
    fun createRetrofit() : Retrofit {

        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only the request line and the response status, time and body size. Headers
        // such as ApiKey and the bodies themselves are not written to the log at this level.
        loggingInterceptor.level = (HttpLoggingInterceptor.Level.BASIC)

        val clientBuilder = OkHttpClient.Builder()
        // A network interceptor runs once for every request that actually goes to the network,
        // including redirects and retries. Adding to the mutable networkInterceptors() list has
        // the same effect as addNetworkInterceptor.
        clientBuilder.networkInterceptors().add(Interceptor {
            val original: Request = it.request()

            // header replaces any existing ApiKey header instead of adding a second one. Passing
            // the original method and body keeps the verb and payload unchanged. apiKey() is read
            // on every request, so a changed key applies from the next request without rebuilding
            // the client.
            val request: Request = original.newBuilder()
                .header("ApiKey", AppConfig.accessor.apiKey())
                .method(original.method(), original.body()).build()
            // proceed hands the rewritten request to the rest of the chain and returns its
            // response unchanged.
            it.proceed(request)
        })
        // The three 90-second limits apply separately. The read and write limits bound each wait
        // on the socket, not the whole exchange. A reply that keeps trickling in can therefore
        // take longer than 90 seconds overall, since no total call timeout is set.
        clientBuilder.connectTimeout(90, TimeUnit.SECONDS) // connect timeout
        clientBuilder.readTimeout(90, TimeUnit.SECONDS) // socket timeout
        clientBuilder.writeTimeout(90, TimeUnit.SECONDS)
        // This is an application interceptor, so it runs before the network interceptor above. It
        // logs each call once, even when redirects cause several network requests.
        clientBuilder.addInterceptor(loggingInterceptor)

        httpClientBuilder = clientBuilder

        // Retrofit.Builder throws IllegalArgumentException if the base URL has a path that does
        // not end in a slash. Because this runs during init, that error would appear on first use
        // of the object. The RxJava adapter made by create() runs each call synchronously on the
        // subscribing thread, which is why every wrapper adds subscribeOn.
        return Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(createMoshiConverter())
            .client(httpClientBuilder!!.build())
            .build()
    }

    /**
     * Uses a Moshi with only its built-in adapters. StatusModel, SeeAllCategoryModel and
     * OrderStatusModel must therefore be parseable without custom type adapters.
     */
    fun createMoshiConverter() = MoshiConverterFactory.create()

    fun initApiService(retrofit: Retrofit){
        // create returns a dynamic proxy. Retrofit checks each interface method's annotations when
        // that method is first called, so a bad declaration fails at the first call of that
        // wrapper, not here.
        apiService = retrofit.create(ApiService::class.java)
    }

    // ApiService declares many answers as a nullable Observable of a nullable model; Retrofit returns
    // neither null, so those wrappers keep their non-null types through this form of subscribeOn.
    @Suppress("UNCHECKED_CAST")
    private fun <T> Observable<out T?>?.subscribeOn(scheduler: Scheduler) = this!!.subscribeOn(scheduler) as Observable<T>


    /**
     * Shares its first nine arguments, in the same order, with registerSocialMediaUser. The
     * registration call only adds mobile_number as a tenth.
     */
    fun loginWithSocial(
        id : String,
        email : String,
        access_token : String,
        first_name : String,
        last_name : String,
        gender : String,
        profile_picture : String,
        device_type : String,
        device_id : String
    ): Observable<StatusModel> {
        // As in every wrapper here, subscribeOn gives each subscription its own new thread for the
        // blocking HTTP call. observeOn then delivers the result and any error, including
        // HttpException for a non-2xx reply, on the main thread. subscribeOn can sit anywhere in
        // the chain, but observeOn must come last so the caller's callbacks run on the main
        // thread.
        return apiService.loginSocialMediaUser(
            id,
            email,
            access_token,
            first_name,
            last_name,
            gender,
            profile_picture,
            device_type,
            device_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * The eleven Strings are passed in exactly the declared order, with lastName last even though
     * name is first. Every wrapper in this object takes only Strings, so two swapped arguments
     * still compile and are sent as swapped.
     */
    fun registerCustomer(
        name : String,
        email : String,
        password : String,
        confirmpassword : String,
        mobile_number : String,
        gender : String,
        device_id : String,
        device_token : String,
        device_type : String,
        subscribe : String,
        lastName : String
    ): Observable<StatusModel> {
        return apiService.registerUser(
            name,
            email,
            password,
            confirmpassword,
            mobile_number,
            gender,
            device_id,
            device_token,
            device_type,
            subscribe,
            lastName
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun verifyPhone(
        user_id: String,
        user_type: String,
        phone: String
    ): Observable<StatusModel> {
        // Forwards to generateOtp with the user id, user type and phone. resendOtp below sends
        // only a mobile number.
        return apiService.generateOtp(
            user_id,
            user_type,
            phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * The caller supplies four values, but the API call receives five. A fixed device type is
     * inserted fourth, between device_id and device_token, and is not a parameter of this method.
     */
    fun loginUser(
        email : String,
        password : String,
        device_id : String,
        device_token : String
    ): Observable<StatusModel> {
        return apiService.loginUser(
            email,
            password,
            device_id,
            "2", // device type
            device_token
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getCartList(
        Authorization: String,
        device_id: String,
        user_id: String
    ): Observable<StatusModel> {
        // Authorization goes first, followed by device_id and user_id, matching the declared
        // order.
        return apiService.getCartList(
            Authorization,
            device_id, user_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Takes no arguments. The request varies only by what ApiService and the ApiKey header put
     * into it.
     */
    fun getGeneralSettings(): Observable<StatusModel> {
        return apiService.getGeneralSettings()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getAdBanners(): Observable<StatusModel> {
        return apiService.getAdBanners()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * The url string is handed unchanged to getNotificationUrlDetails. How it becomes the request
     * address depends on that ApiService declaration.
     */
    fun fetchPageByUrl(url: String): Observable<StatusModel> {
        return apiService.getNotificationUrlDetails(url)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getCategories(): Observable<StatusModel> {
        return apiService.getAllCategoryList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * The declared return type is nullable, but the chain always ends in observeOn, so a value is
     * always returned. Callers still have to deal with the nullable type.
     */
    fun getDealsOfDay(offset: String, limit: String, filter: String): Observable<StatusModel>? {
        return apiService.getDealsOfDay(
            offset, limit, filter
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Identifies the cart line by product_id together with size_id, plus the device and user
     * values, all forwarded in declared order.
     */
    fun removeFromCart(Authorization: String, product_id: String, size_id: String, device_id: String, device_type: String, user_id: String): Observable<StatusModel> {
        return apiService.removeFromCart(Authorization, product_id, size_id, device_id, device_type, user_id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * This is one of only two wrappers here that does not answer with StatusModel. The reply is
     * parsed into SeeAllCategoryModel, so a subscriber receives that type.
     */
    fun getSeeAllCategories(listtype: String, offset: String, limit: String): Observable<SeeAllCategoryModel> {
        return apiService.getMoreData(
            listtype,
            offset,
            limit
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forwards to getProductList, with Authorization third in both lists. searchProducts below
     * uses getFilteredProductList instead.
     */
    fun getSearchSuggestions(device_id: String, device_type: String, Authorization: String, offset: String, limit: String, search_key: String): Observable<StatusModel> {
        return apiService.getProductList(
            device_id,
            device_type,
            Authorization,
            offset,
            limit,
            search_key
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Authorization first, then the product and size being saved to the wishlist.
     */
    fun addToWishlist(Authorization: String, product_id: String, size_id: String): Observable<StatusModel> {
        return apiService.addToWishlist(
            Authorization,
            product_id,
            size_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * cms_name chooses the page. The request carries it alongside Authorization.
     */
    fun getCmsPage(Authorization: String, cms_name: String): Observable<StatusModel> {
        return apiService.getCmsList(
            Authorization,
            cms_name
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sixteen caller Strings become seventeen arguments because the API key is inserted second.
     * device_id stays first, and offset through more each move one place later. For example,
     * offset is second here but third in the call.
     */
    fun searchProducts(
        device_id: String,
        offset: String,
        limit: String,
        category_id: String,
        category_type: String,
        search_key: String,
        type: String,
        user_id: String,
        authorization: String,
        discount: String,
        price: String,
        sort_by: String,
        brand: String,
        store_id: String,
        cat_id: String,
        more: String
    ): Observable<StatusModel> {

        // Besides the ApiKey header added to every request, this call also passes the same
        // AppConfig value as its second argument. The caller's authorization value goes
        // separately in tenth position.
        return apiService.getFilteredProductList(
            device_id,
            AppConfig.accessor.apiKey(),
            offset,
            limit,
            category_id,
            category_type,
            search_key,
            type,
            user_id,
            authorization,
            discount,
            price,
            sort_by,
            brand,
            store_id,
            cat_id,
            more)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to updateAppFeedback. getAppFeedback below reads from the same feedback area with
     * only Authorization.
     */
    fun submitSurveyAnswer(
        Authorization: String,
        question_id: String,
        answer_id: String
    ): Observable<StatusModel> {

        return apiService.updateAppFeedback(
            Authorization,
            question_id,
            answer_id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Sends both product_id and product_url, so callers pass both strings even when one would be
     * enough for their case.
     */
    fun getProductDetails(Authorization: String, device_id: String, device_type: String, product_id: String, product_url:String): Observable<StatusModel> {
        return apiService.getProductDetails(
            Authorization,
            device_id,
            device_type,
            product_id,
            product_url
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getAppFeedback(Authorization: String): Observable<StatusModel> {
        return apiService.getAppFeedback(
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to createGuestUser with calling_code last. mobile_number and calling_code are
     * separate values, not one combined number.
     */
    fun createCustomerProfile(customer_name: String, customer_email: String, mobile_number: String, device_id: String, device_type: String,device_token:String,calling_code:String): Observable<StatusModel> {
        return apiService.createGuestUser(
            customer_name,
            customer_email,
            mobile_number,
            device_id,
            device_type,
            device_token,
            calling_code
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Only sends the logout request. Nothing in this object clears stored tokens or resets
     * apiService.
     */
    fun logoutUser(Authorization: String): Observable<StatusModel> {
        return apiService.logoutUser(
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to forgotPassword with Authorization first. changeForgottenPassword further down
     * sends no Authorization value.
     */
    fun resetPassword(Authorization: String, email: String): Observable<StatusModel> {
        return apiService.forgotPassword(
            Authorization,
            email
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Both device_id and device_token are sent, along with device_type and user_id, in declared
     * order.
     */
    fun getPushNotificationList(Authorization: String, device_id: String, device_type: String,device_token : String,user_id : String): Observable<StatusModel> {
        return apiService.getPushNotificationList(
            Authorization,
            device_id,
            device_type,
            device_token,
            user_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Same leading nine values as loginWithSocial, with mobile_number added as the tenth argument.
     */
    fun registerSocialMediaUser(id: String, email: String, access_token: String, first_name: String, last_name: String,gender:String,profile_picture:String,device_type:String,device_id:String,mobile_number:String): Observable<StatusModel> {
        return apiService.registerSocialMediaUser(
            id,
            email,
            access_token,
            first_name,
            last_name,
            gender,
            profile_picture,
            device_type,
            device_id,
            mobile_number
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Takes only user_id. No Authorization value is passed, so the request carries only what
     * ApiService and the ApiKey header add.
     */
    fun getShippingAddress(user_id: String): Observable<StatusModel> {
        return apiService.getShippingAddress(
            user_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * profile_img is forwarded as a String. Any encoding of the image is up to the caller, since
     * nothing here converts it.
     */
    fun uploadProfileImage(Authorization: String, profile_img: String): Observable<StatusModel> {
        return apiService.updateProfileImage(
            Authorization,
            profile_img
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * This is declared nullable for the same reason as getDealsOfDay. The shown body never
     * returns null.
     */
    fun getUserDetails(userId: String, Authorization: String): Observable<StatusModel>? {
        // userId comes before Authorization here, the same order removeProfileImage uses.
        return apiService.getUserDetails(
            userId,
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Authorization comes last, after the three password strings. Both new_password and
     * confirm_password are sent, so any check that they match happens outside this method.
     */
    fun changePassword(user_id: String, current_password: String, new_password: String, confirm_password: String, Authorization : String
    ): Observable<StatusModel> {
        return apiService.changeUserPassword(
            user_id,
            current_password,
            new_password,
            confirm_password,
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Like getShippingAddress, this sends only user_id and no Authorization value.
     */
    fun getCouponList(user_id: String): Observable<StatusModel> {
        return apiService.getCouponList(
            user_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to trackOrders with the single tracking_id.
     */
    fun trackOrder(tracking_id: String): Observable<StatusModel> {
        return apiService.trackOrders(
            tracking_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * offset and limit are Strings, so paging numbers must be converted by the caller, for example
     * "0" and "10".
     */
    fun getMyOrders(authorization: String, offset: String, limit: String): Observable<StatusModel> {
        return apiService.getMyOrders(
            authorization,
            offset,
            limit
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * The order after map_address is is_default, area_id, zone_id, email. This differs from
     * saveAddress, where zone_id comes before the default flag.
     */
    fun addShippingAddress(
        user_id: String,
        user_type: String,
        customer_name: String,
        mobile_number: String,
        map_address: String,
        is_default: String,
        area_id: String,
        zone_id: String,
        email: String
    ): Observable<StatusModel> {
        return apiService.addShippingAddress(
            user_id,
            user_type,
            customer_name,
            mobile_number,
            map_address,
            is_default,
            area_id,
            zone_id,
            email
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * All seven values go to applyCoupon in declared order, with Authorization first and quantity
     * last.
     */
    fun applyCoupon(
        Authorization: String,
        coupon_code: String,
        product_id: String,
        user_id: String,
        delivery_option: String,
        size_id: String,
        quantity: String
    ): Observable<StatusModel> {
        return apiService.applyCoupon(
            Authorization,
            coupon_code,
            product_id,
            user_id,
            delivery_option,
            size_id,
            quantity
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards zone_id to getAreaDetails. getStatesByCountry below fetches zones from a country id
     * in the same way.
     */
    fun getAreasByZone(zone_id: String): Observable<StatusModel> {
        return apiService.getAreaDetails(
            zone_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to moveWishlistToCart. The caller gives no product list, only the user and device
     * values.
     */
    fun moveWishlistToCart(Authorization: String, device_id: String, device_type: String, user_id: String): Observable<StatusModel> {
        return apiService.moveWishlistToCart(
            Authorization,
            device_id,
            device_type,
            user_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * ship_addr_id sits between zone_id and isDefault. addShippingAddress has no such field, so one
     * argument list cannot be reused for the other.
     */
    fun saveAddress(
        user_id: String,
        user_type: String,
        customer_name: String,
        mobile_number: String,
        map_address: String,
        zone_id: String, ship_addr_id: String,
        isDefault: String,
        areaId: String,
        email: String
    ): Observable<StatusModel> {
        // Passes all ten values to updateShippingAddress in declared order, with ship_addr_id
        // seventh.
        return apiService.updateShippingAddress(
            user_id,
            user_type,
            customer_name,
            mobile_number,
            map_address,
            zone_id,
            ship_addr_id,
            isDefault,
            areaId,
            email
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * user_id first and Authorization second. uploadProfileImage takes Authorization first.
     */
    fun removeProfileImage(user_id: String, Authorization: String): Observable<StatusModel> {
        return apiService.removeProfileImage(
            user_id,
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Cash on delivery goes through payCashOnDelivery here, while the other payment methods call
     * their own ApiService methods.
     */
    fun placeOrder(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String): Observable<StatusModel> {

        // placeOrder, payWithCreditCard, payWithDebitCard and payWithPayPal take the same eleven
        // Strings in the same order and differ only in the ApiService method they call.
        return apiService.payCashOnDelivery(
            user_id,
            user_type,
            device_id,
            device_type,
            ship_addr_id,
            delivery_option,
            sch_delivery_date,
            delivery_slot,
            coupon_code,
            coupon_code_id,
            purchase_type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to updatePassword without any Authorization value. The user is identified only by
     * user_id.
     */
    fun changeForgottenPassword(user_id: String, new_password: String, confirm_password: String): Observable<StatusModel> {
        return apiService.updatePassword(
            user_id,
            new_password,
            confirm_password
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Only Authorization is sent. removeFromWishlist and removeUserWishlist further down act on
     * single entries.
     */
    fun getWishlist(Authorization: String): Observable<StatusModel> {
        return apiService.getWishlist(
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Authorization first and quantity last. updateCartQuantity below has the same shape, with
     * cart_quantity in last place.
     */
    fun addToCart(Authorization: String,
                  product_id: String,
                  size_id: String,
                  device_id: String,
                  device_type: String,
                  category_id: String,
                  user_id: String,
                  quantity: String): Observable<StatusModel> {
        return apiService.addToCart(
            Authorization,
            product_id,
            size_id,
            device_id,
            device_type,
            category_id,
            user_id,
            quantity
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Unlike addToCart, authorization is seventh here, just before quantity. Mixing up the two
     * argument lists would still compile.
     */
    fun buyNow(product_id: String,
                       size_id: String,
                       device_id: String,
                       device_type: String,
                       category_id: String,
                       user_id: String,
                       authorization: String,
                       quantity : String): Observable<StatusModel> {
        return apiService.buyNow(
            product_id,
            size_id,
            device_id,
            device_type,
            category_id,
            user_id,
            authorization,
            quantity
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun updateCartQuantity(Authorization: String,
                       product_id: String,
                       size_id: String,
                       device_id: String,
                       device_type: String,
                       category_id: String,
                       user_id: String,
                           cart_quantity : String): Observable<StatusModel> {
        // Forwards to updateCart, keeping the declared order with cart_quantity as the eighth
        // argument.
        return apiService.updateCart(
            Authorization,
            product_id,
            size_id,
            device_id,
            device_type,
            category_id,
            user_id,
            cart_quantity
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * This is declared nullable like getDealsOfDay and getUserDetails, and it always returns the
     * Observable.
     */
    fun getDealsOfDayFilter(Authorization: String): Observable<StatusModel>? {
        return apiService.getDealsOfDayFilter(
            Authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Removes a single entry by wishlist_id. removeUserWishlist below identifies the entry by
     * product, size and type instead.
     */
    fun removeFromWishlist(Authorization: String, wishlist_id: String): Observable<StatusModel> {
        return apiService.removeFromWishlist(
            Authorization,
            wishlist_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * type is forwarded unchanged next to product_id and size_id, and this method sets no value
     * for it.
     */
    fun removeUserWishlist(Authorization: String, product_id : String, size_id: String, type: String): Observable<StatusModel> {
        return apiService.removeUserWishlist(
            Authorization,
            product_id,
            size_id,
            type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * authorization is last, after order_id and user_id.
     */
    fun emailInvoice(order_id: String, user_id: String, authorization : String): Observable<StatusModel> {
        return apiService.emailInvoice(
            order_id,
            user_id,
            authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards country_id to getZoneDetails.
     */
    fun getStatesByCountry(country_id: String): Observable<StatusModel> {
        return apiService.getZoneDetails(
            country_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * authorization is last, after the six profile fields. dob is forwarded as a String in
     * whatever format the caller gives.
     */
    fun editUserDetails(
        firstname: String,
        lastname: String,
        mobileno: String,
        gender: String,
        dob: String,
        email: String,
        authorization:String
    ): Observable<StatusModel> {
        return apiService.editUserDetails(
            firstname,
            lastname,
            mobileno,
            gender,
            dob,
            email,
            authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Sends only the mobile number. verifyPhone sends user id, user type and phone.
     */
    fun resendOtp(mobile_number: String): Observable<StatusModel> {
        return apiService.resendOtp(
                mobile_number
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * This is one of only two wrappers here that does not answer with StatusModel. The reply is
     * parsed into OrderStatusModel, and token goes first.
     */
    fun checkout(token: String, user_id: String, user_type: String, purchase_type: String, deliverymethod: String): Observable<OrderStatusModel> {
        return apiService.checkout(
                token,
                user_id,
                user_type,
                purchase_type,
                deliverymethod
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

    }

    fun payWithCreditCard(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String): Observable<StatusModel> {
        return apiService.payWithCreditCard(
            user_id,
            user_type,
            device_id,
            device_type,
                ship_addr_id,
            delivery_option,
            sch_delivery_date,
            delivery_slot,
            coupon_code,
            coupon_code_id,
                purchase_type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * The eleven Strings pass straight through in declared order. A swapped pair such as
     * coupon_code and coupon_code_id would compile and be sent as given.
     */
    fun payWithDebitCard(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String): Observable<StatusModel> {
        return apiService.payWithDebitCard(
            user_id,
            user_type,
            device_id,
            device_type,
            ship_addr_id,
            delivery_option,
            sch_delivery_date,
            delivery_slot,
            coupon_code,
            coupon_code_id,
            purchase_type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to payWithPayPal with the same eleven values as the card payments.
     */
    fun payWithPayPal(user_id: String, user_type: String, device_id: String, device_type: String, ship_addr_id: String, delivery_option: String, sch_delivery_date: String, delivery_slot: String, coupon_code: String, coupon_code_id: String, purchase_type: String): Observable<StatusModel> {
        return apiService.payWithPayPal(
            user_id,
            user_type,
            device_id,
            device_type,
            ship_addr_id,
            delivery_option,
            sch_delivery_date,
            delivery_slot,
            coupon_code,
            coupon_code_id,
            purchase_type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Sends device_id and device_token together with order_id, user_id and authorization, in
     * declared order.
     */
    fun cancelOrder(order_id: String, user_id: String, device_id: String, device_token: String, authorization: String): Observable<StatusModel> {
        return apiService.cancelOrder(
            order_id,
            user_id,
            device_id,
            device_token,
            authorization
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * token and device_token are both sent as separate values, followed by language as the seventh
     * argument.
     */
    fun getHomeDetails(device_id: String, device_type: String, user_id: String, country: String, device_token: String, token: String, language: String): Observable<StatusModel> {
        return apiService.getHomeDetails(
            device_id,
            device_type,
            user_id,
            country,
            device_token,
            token,
            language
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Forwards to writeProductReview. rating is a String, so the caller formats the number, for
     * example "4".
     */
    fun submitReview(Authorization: String, rating: String, messages: String, product_id: String): Observable<StatusModel> {
        return apiService.writeProductReview(
            Authorization,
            rating,
            messages,
            product_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Looks up the order by transaction_id, with Authorization passed first.
     */
    fun getOrderDetails(Authorization: String, transaction_id: String): Observable<StatusModel> {
        return apiService.getOrderDetails(
            Authorization,
            transaction_id
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }



}
