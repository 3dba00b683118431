/*
 * Shows a paged two-column grid of products for one source taken from the launching intent: a
 * product type, a cat_id, a category at one of three levels, a store, a search key or an
 * international store. The user can narrow the grid in a bottom-anchored filter dialog and reorder
 * it in a bottom-anchored sort dialog. Every load goes through the presenter's loadProducts with
 * the same positional argument layout, and results come back through onProductsLoaded or onError.
 * All request state lives in fields: the source ids, the offset in page, the four filter strings
 * and sortOdr, so any reload rebuilds the request from them. A filter, sort, retry or back reload
 * clears the collected products, swaps in a fresh adapter and requests offset 0 again, while
 * scrolling appends further pages to the current adapter.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.productList

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import app.base.BaseMvpActivity
import app.filter.FilterCategoryAdapter
import app.filter.FilterListAdapter
import i.a.a.a.a.e.productlist.EndlessScrollListener
import i.a.a.a.a.e.productlist.ProductListAdapter
import i.a.a.a.a.e.productlist.ProductListPresenter
import i.a.a.a.a.e.productlist.ProductListMvpPresenter
import i.a.a.a.a.e.productlist.ProductListView
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_filter.*
import kotlinx.android.synthetic.main.activity_productlist.*
import kotlinx.android.synthetic.main.activity_sort.*
import kotlinx.android.synthetic.main.activity_sort.view.*
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.model.FilterModel
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Serves as the view for ProductListMvpPresenter and as the one click listener for the back arrow,
 * filter, sort and retry views and for the buttons inside both dialogs. onClick tells them apart
 * only by view id, so the ids in the filter and sort layouts must stay distinct from each other
 * and from the screen's own ids.
 */
class ProductListActivity : BaseMvpActivity<ProductListView, ProductListMvpPresenter>(),
        ProductListView,View.OnClickListener{

    /**
     * Created with the activity; each request below goes through it, and its answers arrive in
     * onProductsLoaded or onError.
     */
    override val presenter: ProductListMvpPresenter = ProductListPresenter()
    /**
     * Assigned in initData before the first request. It supplies the device id, user id and token
     * for every call, and it receives the tapped product's id, which is handed to
     * ProductDetailsActivity through it rather than as an intent extra.
     */
    lateinit var sessionManager : PrefsStore
    /**
     * Comes first in every dispatch chain, so a non-null value decides the request even when other
     * ids arrived in the intent too.
     */
    var productType : String?=null
    /**
     * Holds the deepest category level that was given: the third, else the second, else
     * category_id. It is sent together with categoryType in the category branch of each chain.
     */
    var resolvedCategoryId : String?=null
    private var secondCategoryId : String?=null
    private var categoryId : String?=null
    private var thirdCategoryId : String?=null
    /**
     * catId and intlStoreId are passed in the same argument slot of loadProducts, the one before
     * the category filter, so a request carries at most one of them; catId wins because its branch
     * comes earlier.
     */
    var catId : String?=null
    var intlStoreId : String?=null
    private var intlStoreName : String?=null
    var storeId : String?=null
    var searchKey : String?=null
    /**
     * Holds the total count from the last non-empty response, kept as text and parsed with toInt()
     * in loadMoreItems. Being lateinit, it must have been set by a non-empty first page before the
     * scroll listener asks for more.
     */
    lateinit var totalNoItems: String
    /**
     * Holds an item offset, not a page number: it starts at 0 and grows by pageSize() for each
     * extra load, for example 0, 20, 40 with a page size of 20. onProductsLoaded uses page == 0 to
     * tell a fresh load from an appended one.
     */
    var page:Int = 0
    var loading:Boolean = false
    /**
     * Acts as an in-flight guard as well as an end marker. loadMoreItems sets it before
     * requesting, and refreshProductList clears it only when a non-empty page arrives, so while it
     * is true the scroll listener reports the last page.
     */
    var lastPage:Boolean = false
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var productAdapter: ProductListAdapter
    /**
     * Holds only the latest page taken from a response, which refreshProductList passes to the
     * adapter. It is also the list each fresh adapter is built on.
     */
    var productList = ArrayList<ProductList>()
    /**
     * Collects every loaded page in display order. Item clicks index into it by adapter position,
     * so it must be cleared whenever a fresh adapter is installed, or positions and products drift
     * apart.
     */
    var displayProductList = mutableListOf<ProductList>()
    /**
     * The options shown in the filter dialog, whose iscliked flags carry the user's ticks. They
     * are filled from the response's brand list only when a response is not a filter or sort
     * refresh, so ticks survive re-filtering.
     */
    var brandFilterList = ArrayList<FilterModel>()
    /**
     * The brand list from the latest successful response, copied into brandFilterList when
     * appropriate.
     */
    private var loadedBrandList = ArrayList<FilterModel>()
    /**
     * Plays the same role as brandFilterList for the response's "more" entries, whose category_id
     * values make up catFilter.
     */
    var catFilterList = ArrayList<FilterModel>()
    private var loadedCatList = ArrayList<FilterModel>()
    /**
     * These request parameters are built by txt_show_result from the ticked options, and an empty
     * string means no filter of that kind. They stay in force for paging and every reload until
     * resetFilter clears them.
     */
    var brandFilter: String = ""
    var priceFilter: String = ""
    var discountFilter: String = ""
    var catFilter: String = ""
    /**
     * Set once in initData from the category level or the "type" extra. It is sent with the
     * category and search requests.
     */
    var categoryType : String = ""
    /**
     * Holds the sort code chosen in the sort dialog, "1" to "6", or an empty string for none.
     * onBackPressed clears it only after the filters.
     */
    var sortOdr : String = ""
    /**
     * Holds the root of the most recently inflated sort layout. txt_sort_reset unchecks rd1 to rd6
     * through it, which only happens while sortOdr is non-empty, and that in turn requires
     * showSortDialog to have run and set this.
     */
    lateinit var customView : View

    //dialogs
    private var sortDialog:Dialog?= null
    /**
     * Both dialogs are replaced by a new Dialog and a freshly inflated layout on each opening, so
     * the listeners attached in showFilterDialog and showSortDialog land on new views each time.
     * After a filter or sort reload, onProductsLoaded dismisses whichever one is showing.
     */
    private var filterDialog:Dialog? = null
    private var thirdCatTitle:String?=null
    var filterAdapter: FilterListAdapter? = null
    /**
     * Shows filterCat on the left of the filter dialog. filterAdapter shows the option list of the
     * highlighted category and is replaced whenever the category changes.
     */
    var filterCatAdapter: FilterCategoryAdapter? = null
    /**
     * These fixed option lists are filled once at the end of initData and never cleared, so their
     * ticks persist until resetFilter.
     */
    val priceFilterList = ArrayList<FilterModel>()
    val discountFilterList = ArrayList<FilterModel>()
    /**
     * The left-hand category list of the filter dialog, rebuilt on every successful page-0
     * response from whichever option lists are non-empty.
     */
    val filterCat = ArrayList<FilterModel>()


    /**
     * The layout must be set before initData, since initData reaches the views through synthetic
     * properties that look them up in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_productlist)

        //set data
        initData()
    }

    /**
     * Reads the launch extras, sets up the grid and its adapter and starts the first request. It
     * then wires item clicks, the toolbar buttons and the endless scroll listener, and finally
     * fills the fixed price and discount options.
     */
    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Beside a category id (banners, notifications), "type" is that category's level
        productType= if (intent.hasExtra("category_id")) null else intent.getStringExtra("type")
        thirdCategoryId = intent.getStringExtra("third_category_id")
        secondCategoryId = intent.getStringExtra("second_category_id")
        categoryId = intent.getStringExtra("category_id")
        storeId = intent.getStringExtra("store_id")
        catId = intent.getStringExtra("cat_id")
        intlStoreId = intent.getStringExtra("intl_Store_Id")
        intlStoreName = intent.getStringExtra("intl_store_name")
        thirdCatTitle = intent.getStringExtra("third_cat_title")
        searchKey = intent.getStringExtra("searchkey")

        if (thirdCatTitle != null){
            // Capitalises only the first character, so "shoes" is shown as "Shoes". The title must
            // have at least one character for substring(0, 1).
            txt_title.text = thirdCatTitle!!.substring(0, 1).toUpperCase() + thirdCatTitle!!.substring(1)
        }else{
            txt_title.text = intlStoreName
        }

        sessionManager = PrefsStore(this)
        // Two columns; the same layout manager is handed to the scroll listener below, which uses
        // it to follow the scroll position.
        gridLayoutManager = GridLayoutManager(this, 2)
        recycler_product_list.layoutManager = gridLayoutManager
        productAdapter = ProductListAdapter(productList, this)
        recycler_product_list.adapter = productAdapter

        // Picks the category level by precedence. An intent carrying both second_category_id "12"
        // and category_id "3" sends "12" with secondCategoryType(), and category_id is used only
        // when neither deeper level is present.
        if (thirdCategoryId!= null){
            categoryType = AppConfig.accessor.thirdCategoryType()
            resolvedCategoryId = thirdCategoryId
        }else if (secondCategoryId != null){
            categoryType = AppConfig.accessor.secondCategoryType()
            resolvedCategoryId = secondCategoryId
        }else{
            // For the main level, the "type" extra names the level when present, even though
            // productType was set to null above because a category id came with it.
            categoryType = intent.getStringExtra("type") ?: AppConfig.accessor.mainCategoryType()
            resolvedCategoryId = categoryId
        }

        // Starts from empty lists, so the first response's products and filter options are the
        // only ones present.
        displayProductList.clear()
        brandFilterList.clear()
        catFilterList.clear()

        // Chooses one source in a fixed priority; each branch starts at offset 0 and shows the
        // progress dialog, which onProductsLoaded or onError dismisses. Only this chain tests
        // resolvedCategoryId this early, while the reload chains further down test the other ids
        // first and use the category as the fallback.
        if (!productType.isNullOrEmpty()){
            page = 0
            DialogHolder.showProgress(this, true)
            // The positional layout shared by every loadProducts call here is: device id, offset,
            // page size, category id, category type, search key, product type, user id, token,
            // then the discount, price, sort and brand filters, store id, the catId or intlStoreId
            // slot, and the category filter.
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)

        }else if (catId !=null){
            page = 0
            DialogHolder.showProgress(this, true)
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), "", "", "", "",
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)

        }else if (resolvedCategoryId !=null){
            // Reloads check these before the category, so the category keeps winning there too
            storeId = null; searchKey = null; intlStoreId = null
            page = 0
            DialogHolder.showProgress(this, true)
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
        }else if (storeId !=null){
            page = 0
            DialogHolder.showProgress(this, true)
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), "", "", "", "",
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
        }else if (searchKey !=null){
            page = 0
            DialogHolder.showProgress(this, true)
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)

        }else if (intlStoreId !=null){
            page = 0
            DialogHolder.showProgress(this, true)
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), "", "", "", "",
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
        }else{
            page = 0
            DialogHolder.showProgress(this, true)
            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                    AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
        }

        recycler_product_list.addOnItemTouchListener(RecyclerItemClickListener(this,
                recycler_product_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Reads the id from displayProductList rather than productList, because
                // productList holds only the latest page while the grid shows all of them.
                sessionManager.productId = displayProductList[position].product_id

                val intent = Intent(this@ProductListActivity, ProductDetailsActivity::class.java)
                startActivity(intent)
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))

        // Every one of these clicks, and the dialog buttons wired later, is routed to onClick.
        img_back_arrow.setOnClickListener(this)
        r2_filter.setOnClickListener(this)
        retry.setOnClickListener(this)
        r1_sort.setOnClickListener(this)

        //Calling Pagination class for Pagination
        recycler_product_list?.let {
            // Hands the activity's loading and lastPage flags to the listener and issues the
            // next-offset request when the listener calls loadMoreItems.
            it.addOnScrollListener(object : EndlessScrollListener(gridLayoutManager) {
                override fun isLoading() = this@ProductListActivity.loading
                override fun isLastPage() = this@ProductListActivity.lastPage


                @SuppressLint("SetTextI18n")
                override fun loadMoreItems() {
                    // Blocks further calls until refreshProductList clears the flag on a non-empty
                    // response; an empty or failed page leaves paging stopped.
                    this@ProductListActivity.lastPage = true
                    // The parse requires totalNoItems to hold a plain integer; it was set by the
                    // first non-empty response.
                    val totalItem = totalNoItems.toInt()

                    // Compares the current offset before advancing it. With a page size of 10 and
                    // totalNoItems "25", requests go out at offsets 10, 20 and 30, and once page
                    // is 30 the check fails.
                    if (page <= totalItem){
                        DialogHolder.showProgress(this@ProductListActivity, true)
                        // The offset is advanced before the request, so the new value is the one
                        // sent and the one onProductsLoaded compares with 0.
                        page += AppConfig.accessor.pageSize()

                        // Follows the same source priority as the reloads: the category is used
                        // only when none of the other ids is set, and initData has already nulled
                        // store, search and international ids for a category launch.
                        if (productType != null) {
                            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                    AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                        }else  if (catId != null) {
                            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                    AppConfig.accessor.pageSize().toString(), "", "", "", "",
                                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                    discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)
                        }else  if (storeId != null) {
                            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                    AppConfig.accessor.pageSize().toString(), "", "", "", "",
                                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                    discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                        }else if (searchKey != null) {
                            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                    AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                        }else if (intlStoreId != null) {
                            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                    AppConfig.accessor.pageSize().toString(), "", "","", "",
                                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                    discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
                        }else{
                            presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                    AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                                    sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                    discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                        }
                    }
                }

            })
        }

        //price
        priceFilterList.add(FilterModel(getString(R.string.qr5), "0", "0"))
        // The order of these six options fixes their position in the dialog. txt_show_result maps
        // each ticked one back to a code by comparing its name with the same string resources.
        priceFilterList.add(FilterModel(getString(R.string.qr1001), "0", "0"))
        priceFilterList.add(FilterModel(getString(R.string.qr1501), "0", "0"))
        priceFilterList.add(FilterModel(getString(R.string.qr2000), "0", "0"))
        priceFilterList.add(FilterModel(getString(R.string.qr2001), "0", "0"))
        priceFilterList.add(FilterModel(getString(R.string.qr2500), "0", "0"))

        //discount
        discountFilterList.add(FilterModel(getString(R.string.dis_10), "0", "0"))
        // The six discount options are matched by name in txt_show_result, and only one of them
        // can be ticked at a time.
        discountFilterList.add(FilterModel(getString(R.string.dis_20), "0", "0"))
        discountFilterList.add(FilterModel(getString(R.string.dis_30), "0", "0"))
        discountFilterList.add(FilterModel(getString(R.string.dis_50), "0", "0"))
        discountFilterList.add(FilterModel(getString(R.string.dis_55), "0", "0"))
        discountFilterList.add(FilterModel(getString(R.string.dis_75), "0", "0"))
    }

    /**
     * Position of the highlighted category in filterCat. The option-click handler toggles the list
     * of the category named there, as brand and more are left out when the response has none.
     */
    var selectedFilterIndex = 0
    /**
     * Set by txt_show_result and by checking a sort button. The next onProductsLoaded then
     * dismisses the dialogs, keeps the current brand and more options instead of appending the
     * response's, and clears the flag.
     */
    var filterRefresh = false
    /**
     * Set by the filter button and cleared by resetFilter. It keeps resetFilter from touching
     * filterAdapter when called from onBackPressed before any filter dialog existed.
     */
    private var onMainFilterClick = false

    /**
     * Opens the filter dialog with the first category highlighted and its options listed.
     * filterCat[0] must exist, which holds once a page-0 response has added at least the price and
     * discount entries. The option lists are shared with onClick, so the ticks made here are read
     * by txt_show_result and cleared by resetFilter.
     */
    @SuppressLint("SetTextI18n")
    private fun showFilterDialog(anim: Int) {
        val view = layoutInflater.inflate(R.layout.activity_filter, null)
        filterDialog = Dialog(this, R.style.MyDialogTheme)
        filterDialog?.setContentView(view)
        val window = filterDialog!!.window!!
        val wlp = window.attributes

        // Anchors the dialog to the bottom at full width.
        wlp.gravity = Gravity.BOTTOM
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        window.attributes.windowAnimations = anim
        filterDialog!!.show()

        filterDialog!!.img_filter_header.setImageResource(R.drawable.ic_close)
        filterDialog!!.txt_filter_title.text = getString(R.string.filterby)
        filterDialog!!.txt_reset.text = getString(R.string.reset)
        filterDialog!!.txt_reset.visibility = View.VISIBLE
        filterDialog!!.recycler_main_filter.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        filterDialog!!.recy_filter_by.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Clears any highlight left from an earlier opening, so only the first category is marked.
        for (i in 0 until filterCat.size){
            filterCat[i].iscliked = false
        }

        filterCat[0].iscliked = true
        selectedFilterIndex = 0
        filterCatAdapter = FilterCategoryAdapter(filterCat, this)
        filterDialog!!.recycler_main_filter.adapter = filterCatAdapter

        // Picks the option list by comparing the first category's name with the strings that
        // onProductsLoaded used to build filterCat, so both sides must use the same resources.
        if (filterCat[0].name == getString(R.string.brand)) {
            filterDialog!!.txt_fiter_name.text = getString(R.string.brand)
            filterAdapter = FilterListAdapter(brandFilterList, this)
            filterDialog!!.recy_filter_by.adapter = filterAdapter
        }else if (filterCat[0].name == getString(R.string.fil_price)) {
            filterDialog!!.txt_fiter_name.text = getString(R.string.fil_price)
            filterAdapter = FilterListAdapter(priceFilterList, this)
            filterDialog!!.recy_filter_by.adapter = filterAdapter
        }else if (filterCat[0].name == getString(R.string.discount)) {
            filterDialog!!.txt_fiter_name.text = getString(R.string.discount)
            filterAdapter = FilterListAdapter(discountFilterList, this)
            filterDialog!!.recy_filter_by.adapter = filterAdapter
        }else if (filterCat[0].name == getString(R.string.txt_more)) {
            filterDialog!!.txt_fiter_name.text = getString(R.string.txt_more)
            filterAdapter = FilterListAdapter(catFilterList, this)
            filterDialog!!.recy_filter_by.adapter = filterAdapter
        }

        // When a sort is active and the response listed exactly one brand, that brand is shown
        // ticked.
        if (sortOdr.isNotEmpty()){
            if (brandFilterList.size == 1){
                brandFilterList[0].iscliked = true
            }
        }

        // A tap on the left list moves the single highlight to the tapped category, records it in
        // selectedFilterIndex and swaps the right list's adapter to that category's options.
        filterDialog!!.recycler_main_filter.addOnItemTouchListener(RecyclerItemClickListener(this,
                filterDialog!!.recycler_main_filter, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                selectedFilterIndex = position

                for (i in 0 until filterCat.size) {
                    if (i == position) {
                        filterCat[position].iscliked = true
                    } else {
                        filterCat[i].iscliked = false
                    }
                }
                filterCatAdapter?.notifyDataSetChanged()

                if (filterCat[position].name == getString(R.string.brand)) {
                    filterDialog!!.txt_fiter_name.text = getString(R.string.brand)
                    filterAdapter = FilterListAdapter(brandFilterList, this@ProductListActivity)
                    filterDialog!!.recy_filter_by.adapter = filterAdapter
                } else if (filterCat[position].name == getString(R.string.fil_price)) {
                    filterDialog!!.txt_fiter_name.text = getString(R.string.fil_price)
                    filterAdapter = FilterListAdapter(priceFilterList, this@ProductListActivity)
                    filterDialog!!.recy_filter_by.adapter = filterAdapter
                } else if (filterCat[position].name == getString(R.string.discount)) {
                    filterDialog!!.txt_fiter_name.text = getString(R.string.discount)
                    filterAdapter = FilterListAdapter(discountFilterList, this@ProductListActivity)
                    filterDialog!!.recy_filter_by.adapter = filterAdapter
                } else if (filterCat[position].name == getString(R.string.txt_more)) {
                    filterDialog!!.txt_fiter_name.text = getString(R.string.txt_more)
                    filterAdapter = FilterListAdapter(catFilterList, this@ProductListActivity)
                    filterDialog!!.recy_filter_by.adapter = filterAdapter
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))

        // A tap on the right list changes ticks in the list named by selectedFilterIndex. Brand,
        // price and more options toggle independently, so several can be ticked, while discount
        // allows exactly one.
        filterDialog!!.recy_filter_by.addOnItemTouchListener(RecyclerItemClickListener(this,
                filterDialog!!.recy_filter_by, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                if (filterCat[selectedFilterIndex].name == getString(R.string.brand)){
                    if (brandFilterList[position].iscliked){
                        brandFilterList[position].iscliked = false
                    }else{
                        brandFilterList[position].iscliked = true
                    }
                    filterAdapter!!.notifyDataSetChanged()
                }else if (filterCat[selectedFilterIndex].name == getString(R.string.fil_price)){
                    if (priceFilterList[position].iscliked){
                        priceFilterList[position].iscliked = false
                    }else{
                        priceFilterList[position].iscliked = true
                    }
                    filterAdapter!!.notifyDataSetChanged()
                }else if (filterCat[selectedFilterIndex].name == getString(R.string.discount)){
                    // Unticks every other discount and ticks the tapped one, so tapping the ticked
                    // option leaves it ticked.
                    for (i in 0 until discountFilterList.size){
                        if (i != position){
                            discountFilterList[i].iscliked = false
                        }
                    }

                    discountFilterList[position].iscliked = true
                    filterAdapter!!.notifyDataSetChanged()
                }else if (filterCat[selectedFilterIndex].name == getString(R.string.txt_more)){
                    if (catFilterList[position].iscliked){
                        catFilterList[position].iscliked = false
                    }else{
                        catFilterList[position].iscliked = true
                    }
                    filterAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

        // These route to onClick: back only dismisses, reset clears ticks and filters, and show
        // result builds the filters and reloads.
        filterDialog!!.img_fil_back.setOnClickListener(this)
        filterDialog!!.txt_show_result.setOnClickListener(this)
        filterDialog!!.txt_reset.setOnClickListener(this)
    }

    /**
     * Clears the four filter strings and every tick, but sends no request; the caller must reload,
     * as onBackPressed does, or the user must press show result.
     */
    fun resetFilter(){
        priceFilter = ""
        brandFilter = ""
        discountFilter = ""
        catFilter = ""

        for (i in 0 until brandFilterList.size){
            brandFilterList[i].iscliked = false
        }
        for (i in 0 until discountFilterList.size){
            discountFilterList[i].iscliked = false
        }
        for (i in 0 until priceFilterList.size){
            priceFilterList[i].iscliked = false
        }
        for (i in 0 until catFilterList.size){
            catFilterList[i].iscliked = false
        }

        // The notification runs only while onMainFilterClick is set, so the path from
        // onBackPressed, which can run before any filter dialog and filterAdapter exist, skips it.
        if (onMainFilterClick){
            filterAdapter!!.notifyDataSetChanged()
            onMainFilterClick = false
        }
    }

    /**
     * Always dismisses the progress dialog first. A no-internet flag or a SocketException swaps
     * the grid and the sort and filter bar for the retry panel, with different messages, while an
     * API error or any other failure only shows a toast and keeps the grid.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (noInternet){
            sort_filter.visibility = View.GONE
            product_no_internet.visibility = View.VISIBLE
            recycler_product_list.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        }else if (apiError!=null){
            showToastMessage(apiError.toString())
        }else{
            if (throwable is SocketException){
                sort_filter.visibility = View.GONE
                product_no_internet.visibility = View.VISIBLE
                recycler_product_list.visibility = View.GONE
                txt_product_2.text = getString(R.string.e_internet)
            }else{
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }
    }

    /**
     * Clearing lastPage here lets the scroll listener ask for the next offset once this page is
     * in.
     */
    private fun refreshProductList() {
        lastPage = false
        productAdapter.addItems(productList)
    }

    /**
     * Handles both fresh loads and appended pages. A status of 200 with data appends products,
     * records the total, may take new filter options and rebuilds filterCat on page 0, while a
     * status other than 200 on page 0 shows the no-products text.
     */
    @SuppressLint("SetTextI18n")
    override fun onProductsLoaded(model: StatusModel) {

        // Only a filter or sort reload closes the dialogs, so the user sees the new grid after
        // pressing show result or picking a sort.
        if (filterRefresh) {
            if (sortDialog != null) {
                if (sortDialog!!.isShowing) {
                    sortDialog!!.dismiss()
                }
            }

            if (filterDialog != null){
                if (filterDialog!!.isShowing){
                    filterDialog!!.dismiss()
                }
            }
        }

        // Each request showed the progress dialog, so each answer dismisses it, and a success also
        // hides the retry panel left by onError.
        DialogHolder.progressDialog.dismiss()
        product_no_internet.visibility = View.GONE
        recycler_product_list.visibility = View.VISIBLE
        txt_no_products.visibility = View.GONE

        // Comparing text makes the check work whether status is held as a number or a string.
        if (model.status.toString() == "200"){
            if (!model.status_Response.data.isEmpty()){
                // Under status 200, an empty data array leaves the products, filter lists and
                // filterRefresh as they were.
                totalNoItems = model.status_Response.totalProducts

                // The casts require the model to hold these as ArrayList instances.
                loadedBrandList = model.status_Response.brands as ArrayList<FilterModel>
                loadedCatList = model.status_Response.more as ArrayList<FilterModel>
                productList = model.status_Response.data as ArrayList<ProductList>

                // Appends rather than replaces, so appended pages follow earlier ones in the order
                // the adapter shows them.
                displayProductList.addAll(productList)

                // On a plain load or reload the response's options are appended to the shown
                // lists, which reloads have cleared beforehand. On a refresh the existing options
                // and their ticks are kept.
                if (!filterRefresh){
                    brandFilterList.addAll(loadedBrandList)
                    catFilterList.addAll(loadedCatList)

                    // A first load of exactly one product hides the sort and filter bar, while two
                    // or more show it.
                    if (displayProductList.size == 1){
                        sort_filter.visibility = View.GONE
                    }else{
                        sort_filter.visibility = View.VISIBLE
                    }
                }
                filterRefresh = false
                refreshProductList()

                // Rebuilt only for fresh loads, in the fixed order brand, price, discount, more. A
                // response with brands but no more entries gives [brand, price, discount].
                if (page == 0) {
                    filterCat.clear()

                    if (brandFilterList.size >= 1) {
                        filterCat.add(FilterModel(getString(R.string.brand), "0", "0"))
                    }
                    filterCat.add(FilterModel(getString(R.string.fil_price), "0", "0"))
                    filterCat.add(FilterModel(getString(R.string.discount), "0", "0"))
                    if (catFilterList.size >= 1) {
                        filterCat.add(FilterModel(getString(R.string.txt_more), "0", "0"))
                    }
                }
            }
        }else{
            // A status other than 200 on an appended page changes nothing on screen; on page 0 the
            // grid gives way to the no-products text, and the bar is hidden only when this was not
            // a refresh.
            if (page == 0) {
                if (!filterRefresh){
                    sort_filter.visibility = View.GONE
                }
                txt_no_products.visibility = View.VISIBLE
                recycler_product_list.visibility = View.GONE
            }
            filterRefresh = false
        }
    }

    override fun onClick(v: View?) {
        // Each id belongs either to the screen or to one of the two dialogs, whose buttons are
        // registered with this activity when they are shown.
        when (v?.id) {

            R.id.img_back_arrow ->
                onBackPressed()

            // Rebuilds from scratch with the current filters and sort. The brand and more option
            // lists are cleared, so the response refills them, and the fresh adapter keeps
            // positions matching displayProductList.
            R.id.retry -> {
                displayProductList.clear()
                brandFilterList.clear()
                catFilterList.clear()
                loadedCatList.clear()
                productList.clear()
                productAdapter = ProductListAdapter(productList, this)
                recycler_product_list.adapter = productAdapter

                if (productType != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (catId != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)
                }else if (storeId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                }else if (searchKey != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (intlStoreId != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
                }else {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(),resolvedCategoryId!!, categoryType, "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }
            }

            R.id.r1_sort -> {
                // Re-inflates the sort dialog each time and restores the checked button from
                // sortOdr.
                showSortDialog(R.style.DialogAnimation)
            }

            R.id.txt_sort_reset -> {
                // Acts only when a sort is active; with none, the press does nothing and the
                // dialog stays open.
                if (sortOdr.isNotEmpty()){

                    // Dismisses and clears the code before unchecking, so the buttons end up
                    // unchecked and the reload goes out without a sort.
                    sortDialog!!.dismiss()
                    sortOdr = ""

                    customView.rd1.isChecked = false
                    customView.rd2.isChecked = false
                    customView.rd3.isChecked = false
                    customView.rd4.isChecked = false
                    customView.rd5.isChecked = false
                    customView.rd6.isChecked = false

                    // Clears the brand and more options too, so the unsorted response refills
                    // them; any brand ticks are lost while the filter strings still apply.
                    productList.clear()
                    displayProductList.clear()
                    brandFilterList.clear()
                    catFilterList.clear()
                    loadedCatList.clear()
                    productAdapter = ProductListAdapter(productList, this)
                    recycler_product_list.adapter = productAdapter

                    if (productType != null) {
                        page = 0
                        DialogHolder.showProgress(this, true)
                        presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                                sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                    }else if (catId !=null){
                        page = 0
                        DialogHolder.showProgress(this, true)
                        presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                AppConfig.accessor.pageSize().toString(), "", "", "", "",
                                sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)

                    }else if (storeId !=null){
                        page = 0
                        DialogHolder.showProgress(this, true)
                        presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                AppConfig.accessor.pageSize().toString(), "", "", "", "",
                                sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                    }else if (searchKey !=null){
                        page = 0
                        DialogHolder.showProgress(this, true)
                        presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                                sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)

                    }else if (intlStoreId !=null){
                        page = 0
                        DialogHolder.showProgress(this, true)
                        presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                                AppConfig.accessor.pageSize().toString(), "", "", "","",
                                sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)

                    }else{
                        page = 0
                        DialogHolder.showProgress(this, true)
                        presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                  AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                                sessionManager.userId.toString(), sessionManager.userToken.toString(),
                                discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                    }
                }
            }

            R.id.r2_filter -> {
                // Lets resetFilter notify the filter adapter that this opening creates.
                onMainFilterClick = true
                showFilterDialog(R.style.DialogAnimation)
            }

            R.id.txt_reset -> {
                // Clears the ticks and the filter strings only; the grid keeps its current results
                // until show result or a back press reloads.
                resetFilter()
            }

            R.id.img_fil_back -> {
                filterDialog!!.dismiss()
            }

            R.id.txt_show_result ->{

                // Marks the coming response as a refresh, so it closes the dialog and keeps the
                // option lists with their ticks.
                filterRefresh = true
                priceFilter = ""
                brandFilter = ""
                discountFilter = ""
                catFilter = ""

                // Appends one digit per ticked price option in list order, with no separator.
                // Ticking the second and fourth options gives "24", and the first alone gives "1".
                for (i in 0 until priceFilterList.size){
                    if (priceFilterList[i].iscliked){
                        if (priceFilter.isEmpty()){
                            if (priceFilterList[i].name == resources.getString(R.string.qr5)){
                                priceFilter = "1"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr1001)){
                                priceFilter = "2"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr1501)){
                                priceFilter = "3"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr2000)){
                                priceFilter = "4"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr2001)){
                                priceFilter = "5"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr2500)){
                                priceFilter = "6"
                            }
                        }else{
                            if (priceFilterList[i].name == resources.getString(R.string.qr5)){
                                priceFilter += "1"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr1001)){
                                priceFilter += "2"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr1501)){
                                priceFilter += "3"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr2000)){
                                priceFilter += "4"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr2001)){
                                priceFilter += "5"
                            }else if (priceFilterList[i].name == resources.getString(R.string.qr2500)){
                                priceFilter += "6"
                            }
                        }
                    }
                }

                // Joins the ticked brand ids with commas in list order; ids 7 and 9 give "7,9",
                // and no tick leaves the filter empty.
                for (i in 0 until brandFilterList.size){
                    if (brandFilterList[i].iscliked){

                        if (brandFilter.isEmpty()){
                            brandFilter = brandFilterList[i].brand_id
                        }else{
                            brandFilter += "," + brandFilterList[i].brand_id
                        }
                    }
                }

                // Builds catFilter the same way from the ticked entries' category_id values.
                for (i in 0 until catFilterList.size){
                    if (catFilterList[i].iscliked){

                        if (catFilter.isEmpty()) {
                            catFilter = catFilterList[i].category_id
                        }else{
                            catFilter += "," + catFilterList[i].category_id
                        }
                    }
                }

                // At most one discount is ticked, so the single matching option sets the code, "1"
                // for the first through "6" for the last.
                for (i in 0 until discountFilterList.size){
                    if (discountFilterList[i].iscliked){
                        if (discountFilterList[i].name == resources.getString(R.string.dis_10)){
                            discountFilter = "1"
                        }else if (discountFilterList[i].name == resources.getString(R.string.dis_20)){
                            discountFilter = "2"
                        }else if (discountFilterList[i].name == resources.getString(R.string.dis_30)){
                            discountFilter = "3"
                        }else if (discountFilterList[i].name == resources.getString(R.string.dis_50)){
                            discountFilter = "4"
                        }else if (discountFilterList[i].name == resources.getString(R.string.dis_55)){
                            discountFilter = "5"
                        }else if (discountFilterList[i].name == resources.getString(R.string.dis_75)){
                            discountFilter = "6"
                        }
                    }
                }

                // The fresh adapter and empty lists make the filtered results replace the grid
                // instead of being appended to it.
                displayProductList.clear()
                productList.clear()
                productAdapter = ProductListAdapter(productList, this)
                recycler_product_list.adapter = productAdapter

                // Passes productType.toString() where the other chains use productType!!; inside
                // this branch it is non-null, so the text sent is the same.
                if (productType != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", productType.toString(),
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (catId != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)
                }else if (storeId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                }else if (searchKey != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (intlStoreId != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
                }
                else {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }
            }

            R.id.txt_close -> {
                sortDialog!!.dismiss()
            }
        }
    }

    //Sort dialog
    @SuppressLint("InflateParams")
    private fun showSortDialog(anim: Int) {
        // Each call inflates a new layout and dialog, and customView is pointed at the new root so
        // that txt_sort_reset unchecks the visible buttons.
        customView = layoutInflater.inflate(R.layout.activity_sort, null)
        sortDialog = Dialog(this, R.style.MyDialogTheme)
        sortDialog?.setContentView(customView)
        val window = sortDialog!!.window!!
        val wlp = window.attributes

        wlp.gravity = Gravity.BOTTOM
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        window.attributes.windowAnimations = anim
        sortDialog!!.show()

        // Both buttons route to onClick: close only dismisses, and reset clears the sort and
        // reloads.
        sortDialog!!.txt_close.setOnClickListener(this)
        sortDialog!!.txt_sort_reset.setOnClickListener(this)

        // Restores the check from sortOdr before the listener is attached, so the restore does not
        // trigger a reload. rd1 pairs with "6", rd2 with "5", and rd3 to rd6 with "1" to "4".
        when {
            sortOdr == "6" -> customView.rd1.isChecked = true
            sortOdr == "5" -> customView.rd2.isChecked = true
            sortOdr == "1" -> customView.rd3.isChecked = true
            sortOdr == "2" -> customView.rd4.isChecked = true
            sortOdr == "3" -> customView.rd5.isChecked = true
            sortOdr == "4" -> customView.rd6.isChecked = true
        }

        // Picking a button reloads immediately from offset 0 with the new code; the dialog stays
        // open until the response arrives and onProductsLoaded dismisses it.
        sortDialog!!.radioGroup?.setOnCheckedChangeListener { radioGroup, checkedId ->
            val radioButton = radioGroup.findViewById<View>(checkedId) as RadioButton
            if (radioButton.isChecked) {
                // Makes the response close this dialog and keep the existing filter option lists;
                // the sort reset unchecks a button too, and its reload refills those lists.
                filterRefresh = true
                // Maps the picked button to its code by comparing its text with the string
                // resources, so the texts in the layout must match them.
                when {
                    radioButton.text == getString(R.string.bestmatch) -> sortOdr = "6"
                    radioButton.text == getString(R.string.toprated) -> sortOdr = "5"
                    radioButton.text == getString(R.string.pricel) -> sortOdr = "1"
                    radioButton.text == getString(R.string.pricer) -> sortOdr = "2"
                    radioButton.text == getString(R.string.newest) -> sortOdr = "3"
                    radioButton.text == getString(R.string.popularity) -> sortOdr = "4"
                }

                // Keeps brandFilterList and catFilterList, since filterRefresh is set and the
                // response will not refill them.
                productList.clear()
                displayProductList.clear()
                productAdapter = ProductListAdapter(productList, this)
                recycler_product_list.adapter = productAdapter

                if (productType != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (catId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)

                }else if (storeId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                }else if (searchKey !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)

                }else if (intlStoreId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "","",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)

                }else{
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }
            }
        }
    }

    /**
     * Each back press removes one layer: set filters first, then the sort, then it leaves the
     * screen. With both filters and a sort active, the first press drops the filters and reloads
     * sorted, the second drops the sort and reloads, and the third finishes.
     */
    override fun onBackPressed() {
        // With no filter and no sort in force, the activity finishes without a request.
        if (priceFilter.isEmpty() && brandFilter.isEmpty() && discountFilter.isEmpty() && catFilter.isEmpty()
                && sortOdr.isEmpty()) {
            finish()
        } else if(priceFilter.isEmpty() && brandFilter.isEmpty() && discountFilter.isEmpty() && catFilter.isEmpty()
                && sortOdr.isEmpty()) {
            if (sortOdr.isNotEmpty()){
                sortDialog!!.dismiss()
                sortOdr = ""

                customView.rd1.isChecked = false
                customView.rd2.isChecked = false
                customView.rd3.isChecked = false
                customView.rd4.isChecked = false
                customView.rd5.isChecked = false
                customView.rd6.isChecked = false

                productList.clear()
                displayProductList.clear()
                brandFilterList.clear()
                catFilterList.clear()
                loadedCatList.clear()
                productAdapter = ProductListAdapter(productList, this)
                recycler_product_list.adapter = productAdapter

                if (productType != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (catId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)
                }else if (storeId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                }else if (searchKey != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (intlStoreId != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
                }
                else {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }
            } else if(priceFilter.isNotEmpty() || brandFilter.isNotEmpty() || discountFilter.isNotEmpty() || catFilter.isNotEmpty()) {
                // Reached when any filter is set. It clears all four filters but keeps sortOdr,
                // and the cleared option lists are refilled by the response, since filterRefresh
                // is not set.
                resetFilter()

                displayProductList.clear()
                brandFilterList.clear()
                catFilterList.clear()
                productList.clear()
                productAdapter = ProductListAdapter(productList, this)
                recycler_product_list.adapter = productAdapter

                if (productType != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (catId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)
                }else if (storeId !=null){
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
                }else if (searchKey != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }else if (intlStoreId != null) {
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), "", "", "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
                }else{
                    page = 0
                    DialogHolder.showProgress(this, true)
                    presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                            AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                            sessionManager.userId.toString(), sessionManager.userToken.toString(),
                            discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
                }
            }
        }else{
            // Reached when no filter is set but a sort is, so only the sort is dropped here.
            // resetFilter still runs, and brand and more options are refilled from the unsorted
            // response.
            sortOdr = ""

            resetFilter()

            displayProductList.clear()
            brandFilterList.clear()
            catFilterList.clear()
            productList.clear()
            productAdapter = ProductListAdapter(productList, this)
            recycler_product_list.adapter = productAdapter

            if (productType != null) {
                page = 0
                DialogHolder.showProgress(this, true)
                presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                        AppConfig.accessor.pageSize().toString(), "", "", "", productType!!,
                        sessionManager.userId.toString(), sessionManager.userToken.toString(),
                        discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
            }else if (catId !=null){
                page = 0
                DialogHolder.showProgress(this, true)
                presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                        AppConfig.accessor.pageSize().toString(), "", "", "", "",
                        sessionManager.userId.toString(), sessionManager.userToken.toString(),
                        discountFilter,priceFilter,sortOdr,brandFilter,"",catId!!,catFilter)
            }else if (storeId !=null){
                page = 0
                DialogHolder.showProgress(this, true)
                presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                        AppConfig.accessor.pageSize().toString(), "", "", "", "",
                        sessionManager.userId.toString(), sessionManager.userToken.toString(),
                        discountFilter,priceFilter,sortOdr,brandFilter,storeId!!,"",catFilter)
            }else if (searchKey != null) {
                page = 0
                DialogHolder.showProgress(this, true)
                presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                        AppConfig.accessor.pageSize().toString(), "", categoryType, searchKey!!, "",
                        sessionManager.userId.toString(), sessionManager.userToken.toString(),
                        discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
            }else if (intlStoreId != null) {
                page = 0
                DialogHolder.showProgress(this, true)
                presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                        AppConfig.accessor.pageSize().toString(), "", "", "", "",
                        sessionManager.userId.toString(), sessionManager.userToken.toString(),
                        discountFilter,priceFilter,sortOdr,brandFilter,"",intlStoreId!!,catFilter)
            }
            else{
                page = 0
                DialogHolder.showProgress(this, true)
                presenter.loadProducts(sessionManager.deviceId.toString(), page.toString(),
                        AppConfig.accessor.pageSize().toString(), resolvedCategoryId!!, categoryType, "", "",
                        sessionManager.userId.toString(), sessionManager.userToken.toString(),
                        discountFilter,priceFilter,sortOdr,brandFilter,"","",catFilter)
            }
        }
    }
}
