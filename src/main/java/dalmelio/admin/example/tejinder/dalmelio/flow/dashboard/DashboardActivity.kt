/*
 * Builds and runs the shop's home screen, which fills its content in two chained presenter calls.
 * initViews runs loadStartData. onStartDataLoaded builds the banner slider and then calls
 * registerDevice. onDeviceRegistered fills the horizontal sections: categories, international
 * shops, brands, deal and product lists, and budget campaigns. Each section's list is kept in a
 * field so that the touch listeners set up in initViews can look up the tapped item by adapter
 * position. Taps open other screens through intents, or store a product id in PrefsStore first.
 * The screen also checks Google Play for in-app updates and can show a popup described by Firebase
 * Remote Config.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.dashboard

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Animations.DescriptionAnimation
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.production.qtsouq.R
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_homepage.*
import kotlinx.android.synthetic.main.login_alert_dailog.view.*

import java.net.SocketException

import org.json.JSONObject

import app.network.ApiError
import app.base.BaseMvpActivity
import app.home.*
import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.categrory.CategoryActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.country.CountySelectionActivity
import app.productdb.ProductDatabase
import dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.language.LanguageSelectionActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.more.MoreActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist.NotificatonActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.payment.PaymentWebview
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.recentlyviewed.RecentlyViewedActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.search.SearchActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.seeallcategory.SeeAllCategoryActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.wish_list.WishListActivity
import app.util.AppConfig
import app.util.DialogHolder
import app.util.RecyclerItemClickListener
import app.util.PrefsStore
import dalmelio.admin.example.tejinder.dalmelio.model.BannerModel
import dalmelio.admin.example.tejinder.dalmelio.model.BrandList
import dalmelio.admin.example.tejinder.dalmelio.model.BudgetBazzarList
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks
import dalmelio.admin.example.tejinder.dalmelio.model.Totalnumber_items

/**
 * Acts as the presenter's StartView, so results arrive through onStartDataLoaded,
 * onDeviceRegistered and onError. It is also the one click listener for every fixed button and the
 * click and page listener for the banner slider.
 */
class DashboardActivity : BaseMvpActivity<StartView, StartPresenter>(), StartView, View.OnClickListener, BaseSliderView.OnSliderClickListener,
ViewPagerEx.OnPageChangeListener{


    /**
     * Created along with the activity; every network request on this screen goes through it.
     */
    override val presenter: StartPresenter = StartPresenterImpl()
    /**
     * A new ProductDatabase is assigned each time loadTasks runs.
     */
    private lateinit var myDatabase: ProductDatabase
    /**
     * Assigned as the first step of initViews; any code that reads it before initViews runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionManager: PrefsStore
    /**
     * Filled in initViews from Settings.Secure.ANDROID_ID and copied into PrefsStore, where
     * registerDevice reads it back.
     */
    private  lateinit var deviceid: String
    /**
     * Read by onBackPressed: 1 closes the drawers and resets it to 0, 0 falls through to the
     * default back handling, and any other value makes back do nothing.
     */
    private var status :Int = 0
    /**
     * Rebuilt by each call to alertDialog; the sign-in and close handlers reach it through
     * getAlertDialog.
     */
    private lateinit var loginAlertDialog: AlertDialog
    /**
     * Set only when the brand section arrives non-empty. The brand touch listener needs items in
     * the adapter, and the adapter is set after this field, so a tap cannot reach getBrandName
     * first.
     */
    private lateinit var brandName: String
    /**
     * Language code passed to every registerDevice call. initViews sets it only for an empty
     * stored language, the stored Arabic label or "en".
     */
    private lateinit var strLang: String
    /**
     * Copied from the remote "show_flexi_popup" boolean; the dialog is built only when it is true.
     */
    private var showFlexiPopupFlag = false
    /**
     * Raw JSON text from the remote "flexi_popup_details" key; showFlexiPopup parses it.
     */
    private var flexiPopupDetails = ""
    /**
     * Replaced by each successful start-data load. Its size picks the slider mode there and again
     * in onResume.
     */
    private var bannerList: MutableList<BannerModel> = arrayListOf()
    /**
     * Rows from the local ProductDatabase, reloaded by loadTasks; the recently-viewed touch
     * listener indexes into it by position.
     */
    private var recentlyViewedList: MutableList<Tasks> = arrayListOf()
    /**
     * Each of these lists is replaced, not appended to, from the matching part of the
     * device-registration response. The adapter for the section is built from the same response
     * list, so a tapped position maps to the same item in both.
     */
    private var topCategoryList: MutableList<SeeAllCategoryList> = arrayListOf()
    private var brandList: MutableList<BrandList> = arrayListOf()
    private var popularList: MutableList<ProductList> = arrayListOf()
    private var specialList: MutableList<ProductList> = arrayListOf()
    private var trendingNowList: MutableList<ProductList> = arrayListOf()
    private var dealOfDayList: MutableList<ProductList> = arrayListOf()
    private var interestFindList: MutableList<ProductList> = arrayListOf()
    private var intlShopList: MutableList<Totalnumber_items> = arrayListOf()
    private var budgetList: MutableList<BudgetBazzarList> = arrayListOf()
    /**
     * Request code handed to startUpdateFlowForResult in inAppUpdate and onResume, and matched in
     * onActivityResult.
     */
    private val REQUEST_UPDATE_CODE = 200

    /**
     * Sets the flag icon from the stored country name, using exact, case-sensitive matches. An
     * empty value defaults to the Qatar flag and also stores the qatar string resource as the
     * country. Any name outside the five listed leaves the image as it was.
     */
    private fun updateImage() {

        if (sessionManager.getCountry().toString().isEmpty()) {
            img_country.setImageResource(R.drawable.flag_qatar)
            sessionManager.setCountry(getString(R.string.qatar))
        } else if (sessionManager.getCountry().equals("Qatar")) {
            img_country.setImageResource(R.drawable.flag_qatar)
        } else if (sessionManager.getCountry().equals("India")) {
            img_country.setImageResource(R.drawable.flag_india)
        } else if (sessionManager.getCountry().equals("Bahrain")) {
            img_country.setImageResource(R.drawable.flag_bahrain)
        } else if (sessionManager.getCountry().equals("UAE")) {
            img_country.setImageResource(R.drawable.flag_uae)
        } else if (sessionManager.getCountry().equals("Oman")) {
            img_country.setImageResource(R.drawable.flag_oman)
        }
    }


    /**
     * Builds a non-cancelable dialog whose texts and image come from Remote Config. Only its two
     * buttons can close it.
     */
    private fun showFlexiPopup() {


        //-------------------------------------------------------------------------------
        // For RemoteConfig
        //-------------------------------------------------------------------------------

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // A minimum fetch interval of 0 lets every call reach the server instead of being held
        // back by the fetch cache.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The fetch completes asynchronously. On success, activate makes the fetched values the
        // ones returned by later reads; on failure, only a toast appears.
        remoteConfig.fetch(0).addOnCompleteListener(this, object : OnCompleteListener<Void?> {

            override fun onComplete(task: Task<Void?>) {

                if (task.isSuccessful) {

                    remoteConfig.activate()

                } else {

                    Toast.makeText(this@DashboardActivity, "Fetch failed", Toast.LENGTH_SHORT).show()

                }


            }

        })

        // These reads run right after the fetch is started, so they return whatever config values
        // are active at that moment.
        flexiPopupDetails = remoteConfig.getString("flexi_popup_details")
        showFlexiPopupFlag = remoteConfig.getBoolean("show_flexi_popup")
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.flexi_popup_layout)
        dialog.setCancelable(false)

        val heading = dialog.findViewById(R.id.heading) as TextView
        val description = dialog.findViewById(R.id.description) as TextView
        val image = dialog.findViewById(R.id.image) as ImageView
        val positiveBtn = dialog.findViewById(R.id.positive_btn) as TextView
        val negativeBtn = dialog.findViewById(R.id.negative_btn) as TextView


        // When the flag is false the dialog is built but never shown.
        if (showFlexiPopupFlag) {

            // Any missing JSON key or malformed text throws here. The empty catch then skips the
            // dialog silently, including the show call below.
            try {

                // parse the string and make different values
                val jsonObject = JSONObject(flexiPopupDetails)

                heading.setText(jsonObject.getString("heading"))
                description.setText(jsonObject.getString("description"))
                // The key is spelled "posstive_btn" in the JSON this code reads; renaming it here
                // without changing the config would make getString throw.
                positiveBtn.setText(jsonObject.getString("posstive_btn"))
                negativeBtn.setText(jsonObject.getString("negative_btn"))

                if (jsonObject.getString("img_url") != null) {

                    image.visibility = View.VISIBLE

                    // Picasso loads the image into the view in the background, so the dialog can
                    // appear before the picture does.
                    Picasso.with(this@DashboardActivity).load(jsonObject.getString("img_url")).into(image)

                } else {

                    image.visibility = View.GONE
                }




                dialog.show()


                // The positive button closes the dialog and opens the cart; the negative one only
                // closes it. These listeners are attached on the UI thread right after show,
                // before any tap can be handled.
                positiveBtn.setOnClickListener(DismissDialogListener(dialog))
                negativeBtn.setOnClickListener(CloseDialogListener(dialog))
            } catch (e: Exception) {


            }

        }

    }

    /**
     * Returns the brand section header, which is used as the title of the product list opened from
     * a brand tap.
     */
    private fun getBrandName(): String {
        return brandName
    }

    /**
     * Handles the start-data response. On status "200" it rebuilds the banner slider. Whatever the
     * status, it then shows a progress dialog and calls registerDevice, so section content depends
     * on that second call.
     */
    override fun onStartDataLoaded(response: StatusModel) {
        // Closes the progress dialog shown before loadStartData, from initViews or the retry
        // button.
        DialogHolder.progressDialog.dismiss()
        // The status is compared as text, so both a numeric 200 and the string "200" match.
        if (response.status.toString().equals("200")) {
            bannerList = response.status_Response.banners as MutableList<BannerModel>
            // here slider images added, in place of those of an earlier load (a retry loads again)
            slider.removeAllSliders()
            // One center-crop option object is shared by every slide.
            val defaultOptions = RequestOptions()
            defaultOptions.centerCrop()
            for (i in bannerList.indices) {

                val textSliderView = TextSliderView(this)
                textSliderView.setRequestOption(defaultOptions)
                textSliderView.image(bannerList.get(i).image_path)
                textSliderView.setOnSliderClickListener(this)
                // Each slide gets its own bundle. Every key that onSliderClick reads with !! is
                // written on every branch below, with empty values where the banner has none, so
                // those lookups find a value.
                textSliderView.bundle(Bundle())

                // A banner with a cat_id stores both the id and its name; otherwise both keys hold
                // "".
                if (!TextUtils.isEmpty(bannerList.get(i).cat_id)) {

                    textSliderView.bundle.putString("cat_id", bannerList.get(i).cat_id)
                    textSliderView.bundle.putString("cat_name", bannerList.get(i).cat_name)

                } else {
                    textSliderView.bundle.putString("cat_id", "")
                    textSliderView.bundle.putString("cat_name", "")
                }
                if (!TextUtils.isEmpty(bannerList.get(i).store_id)) {
                    textSliderView.bundle.putString("store_id", bannerList.get(i).store_id)
                    textSliderView.bundle.putString("store_name", bannerList.get(i).store_name)
                } else {
                    textSliderView.bundle.putString("store_id", "")
                    textSliderView.bundle.putString("store_name", "")
                }

                // The category_type value is passed on by onSliderClick as the "type" extra when a
                // category_id is present.
                if (!TextUtils.isEmpty(bannerList.get(i).category_id)) {

                    textSliderView.bundle.putString("category_id", bannerList.get(i).category_id)
                    textSliderView.bundle.putString("category_name", bannerList.get(i).category_name)
                    textSliderView.bundle.putString("category_type", bannerList.get(i).category_type)
                } else {
                    textSliderView.bundle.putString("category_id", "")
                    textSliderView.bundle.putString("category_name", "")
                    textSliderView.bundle.putString("category_type", "")
                }
                if (!TextUtils.isEmpty(bannerList.get(i).redirect_url)) {

                    textSliderView.bundle.putString("redirect_url", bannerList.get(i).redirect_url)
                } else {
                    // A missing redirect URL becomes a single space, not "". A banner with no
                    // category_id and no cat_id therefore opens PaymentWebview with the url " ".
                    textSliderView.bundle.putString("redirect_url", " ")
                }
                slider.addSlider(textSliderView)
            }
            // For two or more banners, the slider cycles every 3000 ms with the accordion
            // transition and a center-bottom indicator. For exactly one, cycling and the indicator
            // are off and DashboardPageTransformer is used. For zero, cycling is only stopped.
            if (bannerList.size > 1) {
                // Slider auto cycle
                slider.startAutoCycle()
                slider.setDuration(3000)
                slider.setPresetTransformer(SliderLayout.Transformer.Accordion)
                slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
                slider.setCustomAnimation(DescriptionAnimation())
                slider.pagerIndicator.setVisibility(View.VISIBLE)
                slider.addOnPageChangeListener(this)

            } else if (bannerList.size == 1) {
                slider.stopAutoCycle()
                slider.setCycle(false)
                slider.pagerIndicator.setVisibility(View.GONE)

                slider.setPagerTransformer(
                    false,
                    DashboardPageTransformer()
                )

            } else {
                slider.stopAutoCycle()

            }

        }

        // An empty stored FCM token is replaced by the placeholder "1", so registerDevice never
        // receives an empty token.
        if (sessionManager.getFcmToken().toString().isEmpty()) {
            sessionManager.setFcmToken("1")
        }
        //Resigter Device
        DialogHolder.showProgress(this@DashboardActivity, true)
        // Arguments in order: device id, app version, user id, country, FCM token, user token,
        // language code. Each PrefsStore value is turned to text with toString.
        presenter.registerDevice(
            sessionManager.getDeviceId().toString(),
            AppConfig.getVersionName(),
            sessionManager.getUserId().toString(),
            sessionManager.getCountry().toString(),
            sessionManager.getFcmToken().toString(),
            sessionManager.getUserToken().toString(),
            strLang
        )
    }

    /**
     * These getters return the field's current list. A tap handled after a reload therefore reads
     * the list from the latest response.
     */
    private fun getTasks(): MutableList<Tasks> {
        return recentlyViewedList
    }

    private fun getAlertDialog(): AlertDialog {
        return loginAlertDialog
    }
    private fun getBrands(): MutableList<BrandList> {
        return brandList
    }

    private fun getBudget(): MutableList<BudgetBazzarList> {
        return budgetList
    }

    private fun getTopCategories(): MutableList<SeeAllCategoryList> {
        return topCategoryList
  }

    /**
     * Fills the home sections from the registration response. The content panel becomes visible
     * only on status "200"; any other status shows the response message as a toast.
     */
    override fun onDeviceRegistered(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        if (response.status.toString().equals("200")) {

            nested.visibility = View.VISIBLE
            home_no_internet.visibility = View.GONE

            //Set Cart Count
            txt_cartcounts.text = response.status_Response.cartCount
            if (response.status_Response.notifyCount.equals("0")) {

                txt_counts.visibility = View.GONE
            } else {

                txt_counts.visibility = View.VISIBLE
                txt_counts.text = response.status_Response.notifyCount
            }

            //Store Current in SessionManager
            sessionManager.setCurrency(response.status_Response.currency)
            sessionManager.setCartCount(response.status_Response.cartCount)


            //Top Categories
            if (!response.status_Response.topCateList.status_Response.isEmpty()) {

                topCategoryList =
                    response.status_Response.topCateList.status_Response[0].categoryList as MutableList<SeeAllCategoryList>
                val totalNumItem =
                    response.status_Response.topCateList.status_Response[0].totNumItems.toInt()

                if (totalNumItem > 3) {
                    seeall_top_categories.visibility = View.VISIBLE

                } else {
                    seeall_top_categories.visibility = View.GONE
                }
                relative_top_categories.visibility = View.VISIBLE
                lable_top_categories.text = response.status_Response.topCateList.header_Name

                // The adapter receives the same categoryList object stored in topCategoryList,
                // which keeps tap positions in step with the field.
                recycler_top_categories.adapter =
                    CategoryAdapter(response.status_Response.topCateList.status_Response[0].categoryList,this)

            } else {
                relative_top_categories.visibility = View.GONE
            }

            //International Categories
            if (!response.status_Response.intlShopDetails.get(0).status_Response.isEmpty()) {
                intlShopList = response.status_Response.intlShopDetails.get(0).status_Response as MutableList<Totalnumber_items>
                relative_international_shop.visibility = View.VISIBLE
                lable_international_shop.text =
                    response.status_Response.intlShopDetails.get(0).header_Name
                recycler_international_shop.adapter =
                    CategoryListAdapter(response.status_Response.intlShopDetails.get(0).status_Response,this)
            } else {
                relative_international_shop.visibility = View.GONE
            }

            //Brand
            if (!response.status_Response.brandList.status_Response.isEmpty()) {
                // Brands store the whole status_Response list, not a nested product list. Each
                // brand's brandID is later sent as "store_id".
                brandList = response.status_Response.brandList.status_Response as MutableList<BrandList>
                relative_dpapular_items.visibility = View.VISIBLE
                lable_papular_items.text = response.status_Response.brandList.header_name
                // Kept so that brand taps can pass the section header as the product-list title.
                brandName = response.status_Response.brandList.header_name
                recycler_papular_items.adapter = BrandAdapter(response.status_Response.brandList.status_Response,this)

            } else {
                relative_dpapular_items.visibility = View.GONE
            }

            //special deals
            if (!response.status_Response.superDeals.status_Response.isEmpty()) {
                specialList = response.status_Response.superDeals.status_Response[0].proList as MutableList<ProductList>


                val totalNumItem =
                    response.status_Response.superDeals.status_Response[0].totNumItems.toInt()
                if (totalNumItem > 3) {
                    seeall_special_deals.visibility = View.VISIBLE
                } else {
                    seeall_special_deals.visibility = View.GONE
                }
                relative_special_deals.visibility = View.VISIBLE
                lable_special_deals.text = response.status_Response.superDeals.header_Name
                recycler_special_deals.adapter = ProductListAdapter(response.status_Response.superDeals.status_Response[0].proList,this)

            } else {
                relative_special_deals.visibility = View.GONE
            }

            //trendingNow
            if (!response.status_Response.trendingNow.status_Response.isEmpty()) {
                trendingNowList =response.status_Response.trendingNow.status_Response[0].proList as MutableList<ProductList>

                val totalNumItem =
                    response.status_Response.trendingNow.status_Response[0].totNumItems.toInt()
                if (totalNumItem > 3) {
                    seeall_trendingNow.visibility = View.VISIBLE
                } else {
                    seeall_trendingNow.visibility = View.GONE
                }
                relative_trendingNow.visibility = View.VISIBLE
                lable_trendingNow.text = response.status_Response.trendingNow.header_Name
                recycler_trendingNow.adapter = ProductListAdapter(response.status_Response.trendingNow.status_Response[0].proList,this)

            } else {
                relative_trendingNow.visibility = View.GONE
            }

            //Populer Items
            if (!response.status_Response.offerzone.status_Response.isEmpty()) {
                popularList =response.status_Response.offerzone.status_Response[0].proList as MutableList<ProductList>

                val totalNumItem =
                    response.status_Response.offerzone.status_Response[0].totNumItems.toInt()
                if (totalNumItem > 3) {
                    seeall_popularItems.visibility = View.VISIBLE
                } else {
                    seeall_popularItems.visibility = View.GONE
                }
                relative_popularItems.visibility = View.VISIBLE
                lable_popularItems.text = response.status_Response.offerzone.header_Name
                // Popular items use ProductAdapter, while the other product sections use
                // ProductListAdapter.
                recycler_popularItems.adapter = ProductAdapter(response.status_Response.offerzone.status_Response[0].proList,this)

            } else {
                relative_popularItems.visibility = View.GONE
            }

            //DOD
            if (!response.status_Response.DODay.status_Response.isEmpty()) {
                dealOfDayList = response.status_Response.DODay.status_Response[0].proList as MutableList<ProductList>

                val totalNumItem =
                    response.status_Response.DODay.status_Response[0].totNumItems.toInt()
                if (totalNumItem > 3) {
                    seeall_dod.visibility = View.VISIBLE
                } else {
                    seeall_dod.visibility = View.GONE
                }
                relative_dod.visibility = View.VISIBLE
                lable_dod.text = response.status_Response.DODay.header_Name
                recycler_dod.adapter = ProductListAdapter(response.status_Response.DODay.status_Response[0].proList,this)
            } else {
                relative_dod.visibility = View.GONE
            }

            //INTERESTS
            if (!response.status_Response.interestFind.status_Response.isEmpty()) {
                interestFindList = response.status_Response.interestFind.status_Response[0].proList as MutableList<ProductList>

                val totalNumItem =
                    response.status_Response.interestFind.status_Response[0].totNumItems.toInt()
                if (totalNumItem > 3) {
                    seeall_intrestfind.visibility = View.VISIBLE
                } else {
                    seeall_intrestfind.visibility = View.GONE
                }
                relative_intrestfind.visibility = View.VISIBLE
                lable_intrestfind.text = response.status_Response.interestFind.header_Name
                recycler_intrestfindw.adapter = ProductListAdapter(response.status_Response.interestFind.status_Response[0].proList,this)

            } else {
                relative_intrestfind.visibility = View.GONE
            }

            //BUDGET
            if (!response.status_Response.budgetBazzar.status_Response.isEmpty()) {
                // Budget campaigns store the whole list as well; their campaignStatus decides
                // later whether a tap opens a list or a toast.
                budgetList = response.status_Response.budgetBazzar.status_Response as MutableList<BudgetBazzarList>
                relative_budgetBazzar.visibility = View.VISIBLE
                lable_budgetBazzar.text = response.status_Response.budgetBazzar.header_name
                recycler_budgetBazzar.adapter = BudgetBazaarAdapter(response.status_Response.budgetBazzar.status_Response,this)
            } else {
                relative_budgetBazzar.visibility = View.GONE
            }
        } else {
            showToastMessage(response.status_Response.message)
        }
    }

    private fun getDealOfDayList(): MutableList<ProductList> {
        return dealOfDayList
    }

    private fun getInterestFindList(): MutableList<ProductList> {
        return interestFindList
    }

    private fun getPopularItems(): MutableList<ProductList> {
        return popularList
    }

    private fun getIntlShopList(): MutableList<Totalnumber_items> {
        return intlShopList
    }

    private fun getSpecial(): MutableList<ProductList> {
        return specialList
    }

    private fun getTrending(): MutableList<ProductList> {
        return trendingNowList
    }

    private fun getSessionManager(): PrefsStore {
        return sessionManager
    }

    /**
     * Asks Google Play whether an update is available. When one is available and the immediate
     * type is allowed, the full-screen immediate flow starts with REQUEST_UPDATE_CODE.
     */
    private fun inAppUpdate() {

        val updateManager = AppUpdateManagerFactory.create(this)


        // Listens for install progress. Once the update is downloaded, it shows a snackbar that
        // stays until acted on, and its RESTART action calls completeUpdate to install.
        val listener = object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {

                    // Needs a view with id c1_main in the current layout as the snackbar's anchor.
                    val snackbar =
                        Snackbar.make(findViewById(R.id.c1_main), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("RESTART") { updateManager.completeUpdate() }
                    snackbar.setActionTextColor(ContextCompat.getColor(snackbar.context, R.color.colorPrimary))
                    snackbar.show()

                }
            }
        }

        updateManager.registerListener(listener)

        val appUpdateInfoTask = updateManager.getAppUpdateInfo()

        // getAppUpdateInfo runs asynchronously; this block runs only when that request succeeds,
        // and a failure does nothing.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() === UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                updateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this@DashboardActivity,
                    REQUEST_UPDATE_CODE
                )
            }
        }



        updateManager.unregisterListener(listener)
    }


    /**
     * Sets up the screen. sessionManager is assigned first because every later step reads
     * preferences. The step that sends the network request comes after the touch listeners, so
     * taps find the lists ready.
     */
    private fun initViews() {
        sessionManager = PrefsStore(this)
        // Clearing the shared flag here stops the first onResume from re-registering the device
        // because of an earlier country change.
        AppConfig.countryChanged = false
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        sessionManager.setDeviceId(deviceid)

        //Fetch product from AppDatabase
        loadTasks()

        // Marks the home tab as the selected one in the bottom bar.
        bt_home.alpha = 1.0f
        image_home.setImageDrawable(resources.getDrawable(R.drawable.ic_home_white))
        txt_home.setTextColor(resources.getColor(R.color.colorPrimaryButton))

        updateImage()

        // The stored value "en" selects "en" and the stored Arabic label selects "ar", and the
        // label shows the other choice. An empty value is treated like "en".
        if (sessionManager.getLanguageSelect().toString().isEmpty()) {
            txt_lang.text = "مع"
            strLang = "en"
        } else if (sessionManager.getLanguageSelect().equals("مع")) {
            strLang = "ar"
            txt_lang.text = "en"
        } else if (sessionManager.getLanguageSelect().equals("en")) {
            strLang = "en"
            txt_lang.text = "مع"
        }

        recycler_top_categories.setLayoutManager(LinearLayoutManager(this))
        recycler_top_categories.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        recycler_papular_items.setLayoutManager(LinearLayoutManager(this))
        recycler_papular_items.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        recycler_special_deals.setLayoutManager(LinearLayoutManager(this))
        recycler_special_deals.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        recycler_trendingNow.setLayoutManager(LinearLayoutManager(this))
        recycler_trendingNow.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))


        recycler_popularItems.setLayoutManager(LinearLayoutManager(this))
        recycler_popularItems.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))


        recycler_dod.setLayoutManager(LinearLayoutManager(this))
        recycler_dod.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        recycler_intrestfindw.setLayoutManager(LinearLayoutManager(this))
        recycler_intrestfindw.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        recycler_budgetBazzar.setLayoutManager(LinearLayoutManager(this))
        recycler_budgetBazzar.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        recycler_international_shop.setLayoutManager(LinearLayoutManager(this))
        recycler_international_shop.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))


        // Product taps do not pass the id as an intent extra. They store it through setProductId
        // and then open ProductDetailsActivity.
        recycler_popularItems.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_popularItems, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                getSessionManager().setProductId(getPopularItems()[position].productID)
                startActivity(Intent(this@DashboardActivity, ProductDetailsActivity::class.java))

            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recycler_special_deals.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_special_deals, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                getSessionManager().setProductId(getSpecial()[position].productID)
                startActivity(Intent(this@DashboardActivity, ProductDetailsActivity::class.java))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recycler_trendingNow.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_trendingNow, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                getSessionManager().setProductId(getTrending()[position].productID)
                startActivity(Intent(this@DashboardActivity, ProductDetailsActivity::class.java))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recycler_dod.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_dod, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                getSessionManager().setProductId(getDealOfDayList()[position].productID)
                startActivity(Intent(this@DashboardActivity, ProductDetailsActivity::class.java))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recent_viewed_recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, recent_viewed_recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Recently viewed rows read productId from the Tasks model; the server product
                // lists use productID.
                getSessionManager().setProductId(getTasks()[position].productId)
                startActivity(Intent(this@DashboardActivity, ProductDetailsActivity::class.java))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recycler_intrestfindw.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_intrestfindw, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                getSessionManager().setProductId(getInterestFindList()[position].productID)
                startActivity(Intent(this@DashboardActivity, ProductDetailsActivity::class.java))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        // Category taps open ProductListActivity with "category_id" and the category name as
        // "third_cat_title".
        recycler_top_categories.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_top_categories, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                startActivity(Intent(this@DashboardActivity, ProductListActivity::class.java).putExtra("category_id", getTopCategories()[position].categoryID).putExtra("third_cat_title",getTopCategories()[position].cateName))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recycler_international_shop.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_international_shop, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // International shops pass their own extra keys, "intl_Store_Id" and
                // "intl_store_name".
                startActivity(Intent(this@DashboardActivity, ProductListActivity::class.java).putExtra("intl_Store_Id", getIntlShopList()[position].intl_store_id).putExtra("intl_store_name",getIntlShopList()[position].intl_store_name))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))
        recycler_papular_items.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_papular_items, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A brand's id goes under "store_id". The title is the section header from
                // getBrandName, not the tapped brand's name.
                startActivity(Intent(this@DashboardActivity, ProductListActivity::class.java).putExtra("store_id",getBrands()[position].brandID).putExtra("third_cat_title",getBrandName()))
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        recycler_budgetBazzar.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_budgetBazzar, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Only campaignStatus "1" opens the campaign's products, with campaignID sent as
                // "cat_id". Any other value, such as "0", shows a "coming soon" toast.
                if (getBudget()[position].campaignStatus.equals("1")){
                    startActivity(Intent(this@DashboardActivity, ProductListActivity::class.java).putExtra("cat_id",getBudget()[position].campaignID).putExtra("third_cat_title",getBudget()[position].campaignName))
                }else{
                    showToastMessage("coming soon")
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        // A token is requested from FirebaseInstanceId only when none is stored yet.
        if (sessionManager.getFcmToken().toString().isEmpty()) {
            val refreshedToken = FirebaseInstanceId.getInstance().getToken()
            sessionManager.setFcmToken(refreshedToken)
        }
        //Load Page Data
        DialogHolder.showProgress(this, true)
        presenter.loadStartData()
        rel_spinner_country.setOnClickListener(this)
        bt_more.setOnClickListener(this)
        seeall_popularItems.setOnClickListener(this)
        seeall_dod.setOnClickListener(this)
        seeall_top_categories.setOnClickListener(this)
        seeall_special_deals.setOnClickListener(this)
        seeall_trendingNow.setOnClickListener(this)
        seeall_intrestfind.setOnClickListener(this)

        bt_categories.setOnClickListener(this)
        retry.setOnClickListener(this)
        img_wish.setOnClickListener(this)
        relative_notifications.setOnClickListener(this)
        bt_search.setOnClickListener(this)
        bt_cart.setOnClickListener(this)
        rel_spinner.setOnClickListener(this)
        search_dish.setOnClickListener(this)

    }

    /**
     * Builds a new login prompt on each call. Sign-in opens LoginActivity with request code 1;
     * both buttons dismiss the prompt.
     */
    private fun alertDialog() {

        val popupDialog = LayoutInflater.from(this).inflate(R.layout.login_alert_dailog, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(popupDialog)
        loginAlertDialog = alertDialogBuilder.create()
        // The last setCancelable call on the dialog passes true, so back closes the prompt, while
        // a touch outside still does not.
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        popupDialog.alert_text.setText(getString(R.string.alert_account))

        popupDialog.button_signin.setOnClickListener {
            startActivityForResult(Intent(this, LoginActivity::class.java), 1)
            getAlertDialog().dismiss()
        }

        popupDialog.iv_closedialog.setOnClickListener {
            getAlertDialog().dismiss()
        }

        alertDialogBuilder.setCancelable(true)
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()
    }


    /**
     * Reloads the recently-viewed row from the local database. It runs from initViews and again
     * from onStart, so on first launch it runs twice; each run replaces the list and adapter.
     */
    private fun loadTasks() {
        myDatabase = ProductDatabase(this)
        recentlyViewedList = myDatabase.getAllTasks().toMutableList()
        if (!recentlyViewedList.isEmpty()) {
            recent_viewed_recyclerView.visibility = View.VISIBLE
            recent_viewed_recyclerView.setLayoutManager(LinearLayoutManager(this))
            recent_viewed_recyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
            recent_viewed_label.visibility = View.VISIBLE
            // The "see all" link appears only with more than three stored items; for example, 4
            // rows show it and 3 hide it.
            if (recentlyViewedList.size > 3) {
                seeall_recentviewed.visibility = View.VISIBLE
            } else {
                seeall_recentviewed.visibility = View.GONE
            }
            recent_viewed_recyclerView.adapter = TaskListAdapter(recentlyViewedList,this)
        } else {
            recent_viewed_recyclerView.visibility = View.GONE
            seeall_recentviewed.visibility = View.GONE
            recent_viewed_label.visibility = View.GONE
        }
        // The click listener is set on every run, even when the link is hidden.
        seeall_recentviewed.setOnClickListener(this)
    }


    /**
     * Handles a failure from either presenter call. A network error or a SocketException swaps the
     * content for the no-internet panel, each with its own text. An API error or any other
     * throwable only shows a toast and leaves the layout as it is.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (isNetworkError) {

            home_no_internet.visibility = View.VISIBLE
            nested.visibility = View.GONE
            // The retry button on this panel calls loadStartData again through onClick.
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else {
            if(throwable is SocketException){
                home_no_internet.visibility = View.VISIBLE
                nested.visibility = View.GONE
                txt_product_2.text = getString(R.string.e_inernet)
            }else
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }

    /**
     * Chooses where a banner leads using the bundle filled in onStartDataLoaded. The !! lookups
     * rely on every key having been written there.
     */
    override fun onSliderClick(slider: BaseSliderView?) {

        // With both category_id and cat_id empty, the banner opens PaymentWebview with its
        // redirect URL and ends here. A banner with only a store_id also goes to the web view, not
        // to the store list.
        if (TextUtils.isEmpty(slider!!.bundle["category_id"]!!.toString())) {
            if (TextUtils.isEmpty(slider.bundle["cat_id"]!!.toString())) {
                val intent = Intent(this, PaymentWebview::class.java)
                intent.putExtra("url", slider.bundle["redirect_url"]!!.toString())
                intent.putExtra("Pagename", "Banner")
                startActivity(intent)
                return
            }
        }
        // Otherwise each non-empty id adds its extras, in the order store, category, cat. Each
        // step overwrites "third_cat_title", so the last present wins. For example, store_id "7"
        // plus cat_id "3" sends both ids with the cat_name as title.
        val intent = Intent(this, ProductListActivity::class.java)
        if (!TextUtils.isEmpty(slider.bundle["store_id"]!!.toString())) {
            intent.putExtra("store_id", slider.bundle["store_id"]!!.toString())
            intent.putExtra("third_cat_title", slider.bundle["store_name"]!!.toString())
        }
        if (!TextUtils.isEmpty(slider.bundle["category_id"]!!.toString())) {
            intent.putExtra("type", slider.bundle["category_type"]!!.toString())
            intent.putExtra("category_id", slider.bundle["category_id"]!!.toString())
            intent.putExtra("third_cat_title", slider.bundle["category_name"]!!.toString())
        }
        if (!TextUtils.isEmpty(slider.bundle["cat_id"]!!.toString())) {
            intent.putExtra("cat_id", slider.bundle["cat_id"]!!.toString())
            intent.putExtra("third_cat_title", slider.bundle["cat_name"]!!.toString())
        }

        startActivity(intent)
    }

    /**
     * The three page callbacks exist only because the interface requires them; page changes need
     * no handling here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }
    override fun onPageSelected(position: Int) {
     }
    override fun onPageScrollStateChanged(state: Int) {
      }

    /**
     * Receives results for the update flow (REQUEST_UPDATE_CODE) and for the login screen (request
     * code 1).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_UPDATE_CODE) {
        }
    }

    /**
     * Back closes the drawer only while status is 1; with 0 it leaves the screen as usual.
     */
    override fun onBackPressed() {
        if (status == 1) {
            mDrawerLayout.closeDrawers()
            status = 0
        } else if (status == 0) {
            super.onBackPressed()
        }
    }

    /**
     * Routes clicks on the fixed buttons; a null view is ignored.
     */
    override fun onClick(v: View?) {

        if (v != null) {
            when (v.id) {
                R.id.bt_cart -> {

                    startActivity(Intent(this, CartActivity::class.java))
                }
                R.id.rel_spinner -> {
                    startActivity(Intent(this, LanguageSelectionActivity::class.java))
                }
                R.id.rel_spinner_country -> startActivity(Intent(this, CountySelectionActivity::class.java))
                R.id.bt_search -> {
                    startActivity(Intent(this, DealsActivity::class.java))
                }
                R.id.search_dish -> {
                    startActivity(Intent(this, SearchActivity::class.java))
                }
                R.id.relative_notifications -> {
                    startActivity(Intent(this, NotificatonActivity::class.java))
                }

                R.id.bt_more -> {
                    startActivity(Intent(this, MoreActivity::class.java))
                }
                // "See all" links open ProductListActivity with a section type code: "4" popular,
                // "5" deal of the day, "1" special deals, "2" trending, "3" interests. The visible
                // section label, taken from the last response, becomes the title.
                R.id.seeall_popularItems -> {
                    startActivity(Intent(this, ProductListActivity::class.java).putExtra("type", "4").putExtra("third_cat_title",lable_popularItems.text.toString()))
                }
                R.id.seeall_dod -> {
                    startActivity(Intent(this, ProductListActivity::class.java).putExtra("type", "5").putExtra("third_cat_title",lable_dod.text.toString()))
                }
                R.id.seeall_special_deals -> {
                    startActivity(Intent(this, ProductListActivity::class.java).putExtra("type", "1").putExtra("third_cat_title",lable_special_deals.text.toString()))
                }
                // Top categories open a separate screen with the type "top-category" instead of a
                // product list.
                R.id.seeall_top_categories -> {
                    startActivity(Intent(this, SeeAllCategoryActivity::class.java).putExtra("type", "top-category"))
                }
                R.id.seeall_trendingNow -> {
                    startActivity(Intent(this, ProductListActivity::class.java).putExtra("type", "2").putExtra("third_cat_title",lable_trendingNow.text.toString()))
                }
                R.id.seeall_intrestfind -> {
                    startActivity(Intent(this, ProductListActivity::class.java).putExtra("type", "3").putExtra("third_cat_title",lable_intrestfind.text.toString()))
                }

                R.id.seeall_recentviewed -> {

                    startActivity(Intent(this, RecentlyViewedActivity::class.java))
                }

                R.id.bt_categories -> {
                    startActivity(Intent(this, CategoryActivity::class.java))
                }

                // Retry restarts the whole load chain, so a successful retry also calls
                // registerDevice and refills every section.
                R.id.retry -> {
                    DialogHolder.showProgress(this, true)
                    presenter.loadStartData()
                }

                R.id.img_wish -> {
                    // A non-empty stored user id counts as signed in; otherwise the login prompt
                    // is shown.
                    if (!TextUtils.isEmpty(sessionManager.getUserId())) {
                        startActivity(Intent(this, WishListActivity::class.java))
                    } else {
                        alertDialog()
                    }
                }
            }
        }
    }

    /**
     * setContentView must come first, because every synthetic view reference used later needs the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homepage)

        inAppUpdate()

        // The popup is shown only when the launching intent sets "flexipopup" to true; with no
        // extra, the default is false.
        val flexiPopupEnabled = intent.getBooleanExtra("flexipopup", false)

        if (flexiPopupEnabled) {
            showFlexiPopup()
        }


        // Runs last, after the update check and the optional popup have started.
        initViews()
    }

    /**
     * The toolbar home button opens the drawer from the start edge; status is not changed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                mDrawerLayout.openDrawer(GravityCompat.START)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restores the slider and the badges each time the screen comes to the front, and re-registers
     * the device when the country changed on another screen.
     */
    override fun onResume() {
        super.onResume()

        //Banner
       if (bannerList.size > 1) {
            slider.startAutoCycle()
        } else {
            slider.stopAutoCycle()
           slider.setCycle(false)
        }

        // AppConfig.countryChanged is shared with other screens. It is cleared before the request
        // so that one change triggers one new registration.
        if (AppConfig.countryChanged) {


            updateImage()
            AppConfig.countryChanged = false
            DialogHolder.showProgress(this@DashboardActivity, true)
            presenter.registerDevice(
                sessionManager.getDeviceId().toString(),
                AppConfig.getVersionName(),
                sessionManager.getUserId().toString(),
                sessionManager.getCountry().toString(),
                sessionManager.getFcmToken().toString(),
                sessionManager.getUserToken().toString(),
                strLang
            )
        }

        // The cart badge falls back to "0" when no count is saved yet.
        if (sessionManager.getCartCount().toString().isEmpty()) {
            txt_cartcounts.text = "0"
        } else {
            txt_cartcounts.text = sessionManager.getCartCount()
        }

        val updateManager = AppUpdateManagerFactory.create(this)

        val appUpdateInfoTask = updateManager.getAppUpdateInfo()

        // Resumes an immediate update that Google Play reports as already in progress, for example
        // after the user left the update screen.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

            if (appUpdateInfo.updateAvailability() === UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                updateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this@DashboardActivity,
                    REQUEST_UPDATE_CODE
                )
            }
        }


    }

    /**
     * Reloads the recently-viewed row so that items opened on other screens appear when the user
     * comes back.
     */
    override fun onStart() {
        super.onStart()
        //Fetch product from AppDatabase
        loadTasks()

    }

    /**
     * Stops banner cycling while the screen is hidden; onResume starts it again when there is more
     * than one banner.
     */
    override fun onStop() {

        slider.stopAutoCycle()

        super.onStop()
    }

    /**
     * Positive button of the popup: closes the dialog and opens the cart.
     */
    internal inner class DismissDialogListener internal constructor(val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
            Intent(this@DashboardActivity, CartActivity::class.java).also {
                startActivity(it)
            }
        }
    }

    /**
     * Negative button of the popup: only closes the dialog.
     */
    internal inner class CloseDialogListener(val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()

        }
    }


}
