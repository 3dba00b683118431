/*
 * Loads a product's reviews through AddToCartPresenter and lists them vertically. setupViews saves
 * the device's ANDROID_ID in PrefsStore and shows a loader. It then requests product details by
 * the "product_url" intent extra, or by the productId saved in PrefsStore when that extra is null
 * or empty. The results arrive in onSuccess or onError, and both dismiss the loader. onSuccess
 * shows the main layout and fills a ReviewAdapter, while onError either swaps in the no-internet
 * panel or shows a toast.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.reviews_list

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.production.qtsouq.R
import java.net.SocketException
import app.common.ViewIds
import app.base.BaseMvpActivity
import i.a.a.a.a.e.addtocart.AddToCartListener
import i.a.a.a.a.e.addtocart.AddToCartPresenter
import i.a.a.a.a.e.addtocart.AddToCartView
import app.product.adapters.ReviewAdapter
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore

class ReviewsListActivity : BaseMvpActivity<AddToCartListener, AddToCartView>(), AddToCartListener, View.OnClickListener {

    /**
     * setupViews sends the product request through this presenter.
     */
    override var presenter: AddToCartView = AddToCartPresenter()
    private lateinit var deviceId: String
    private lateinit var userReviewAdapter: ReviewAdapter
    /**
     * Null when the intent lacks the extra, and TextUtils.isEmpty treats null and "" alike, so
     * both take the productId branch.
     */
    private var productUrl: String? = ""
    lateinit var sessionManager: PrefsStore


    override fun onClick(v: View?) {

        if (v != null) {
            when (v.id) {
                R.id.img_header -> onBackPressed()
                // Retry reruns setupViews, which reads the intent again, shows a new loader and
                // sends the request again.
                R.id.retry -> setupViews()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reviews_list)
        setupViews()
    }

    @SuppressLint("HardwareIds")
    fun setupViews() {

        sessionManager = PrefsStore(this)

        // The device's ANDROID_ID is sent with each request and is also saved in PrefsStore.
        deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        sessionManager.deviceId = deviceId

        productUrl = intent.getStringExtra("product_url")

        val txtTopTitle = findViewById<MyAppBold>(ViewIds.txt_title)
        txtTopTitle.text = getString(R.string.txt_reviews_list)

        findViewById<RecyclerView>(ViewIds.recycler_reviews_list).layoutManager = LinearLayoutManager(this)

        // Replaces the manager set just above with an explicitly vertical, non-reversed one.
        findViewById<RecyclerView>(ViewIds.recycler_reviews_list).layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)

        if (!TextUtils.isEmpty(productUrl)) {
            DialogHolder.showLoader(this, true)
            // The lookup goes by url, and the product id argument is passed as "".
            presenter.fetchProductDetails(sessionManager.userToken.toString(), deviceId,AppConfig.appVersion, "", productUrl!!)
        }else{
            DialogHolder.showLoader(this, true)
            // The lookup goes by the product id saved in PrefsStore, and the url argument is
            // passed as "".
            presenter.fetchProductDetails(sessionManager.userToken.toString(), deviceId,AppConfig.appVersion, sessionManager.productId.toString(), "")
        }

        findViewById<MyAppBold>(ViewIds.retry).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.img_header).setOnClickListener(this)
    }

    override fun onError(throwable: Throwable, apiError: ApiError?, internetError: Boolean) {
        // The loader is dismissed first, so every error branch below ends with it closed.
        DialogHolder.getLoader().dismiss()

        // Branch order matters: internetError takes priority over an apiError, and SocketException
        // is checked only when neither of those applies.
        when {
            internetError -> {
                findViewById<View>(ViewIds.no_internet_reviews_list).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.layout_main_reviews_list).visibility = View.GONE
                findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.no_internet)
            }
            apiError != null -> {
                // The layout visibility is left unchanged, so the screen stays as it was behind
                // the toast.
                showToastMessage(apiError.toString())
            }
            throwable is SocketException -> {
                findViewById<View>(ViewIds.no_internet_reviews_list).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.layout_main_reviews_list).visibility = View.GONE
                findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.e_internet)
            }
            else -> {
                // Uses toString when the throwable has no message.
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }
    }

    override fun onSuccess(response: StatusModel) {

        // Hides any error panel left by an earlier failed attempt, so a successful retry shows the
        // content again.
        findViewById<View>(ViewIds.no_internet_reviews_list).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.layout_main_reviews_list).visibility = View.VISIBLE

        DialogHolder.getLoader().dismiss()
        // The outer status is compared as the text "200", and the inner review-list status is
        // compared as the number 200.
        if (response != null && response.status.toString() == "200") {
            // If either status differs, nothing is listed and the RecyclerView keeps no adapter.
            if (response.status_Response.product_review_list.status == 200) {

                // Only the first element of status_Response is read.
                userReviewAdapter =
                        ReviewAdapter(response.status_Response.product_review_list.status_Response[0].reviewList, this)

                val recyclerReviewList = findViewById<RecyclerView>(ViewIds.recycler_reviews_list)
                recyclerReviewList.adapter = userReviewAdapter
            }
        }
    }
}
