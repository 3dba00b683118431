/*
 * Shows a paged list of deals with a filter dialog and bottom navigation; it asks the presenter
 * for data and receives results through the DealsView callbacks. initViews requests the first page
 * at offset 0 with no filter. The scroll listener then asks for further pages, and onDealsLoaded
 * appends each page to the adapter. Picking a filter in the dialog empties the list and restarts
 * paging from 0 with that filter. currentOffset, isLoading and totalItems are shared by the scroll
 * listener, the load callbacks and onError, which steps the offset back after a failed page.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.deals

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.production.qtsouq.R

import app.common.ViewIds
import app.base.BaseMvpActivity
import app.deals.DealsAdapter
import app.deals.DealsPresenter
import app.deals.DealsPresenterImpl
import app.deals.DealsView
import app.deals.FilterAdapter
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import i.a.a.a.a.e.productlist.EndlessScrollListener

import java.net.SocketException

import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.categrory.CategoryActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.more.MoreActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.FilterList
import dalmelio.admin.example.tejinder.dalmelio.model.ProList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class DealsActivity : BaseMvpActivity<DealsView, DealsPresenter>(), DealsView, View.OnClickListener {
    /**
     * Created in initViews, which onCreate runs before onResume reads it.
     */
    lateinit var sharePre: PrefsStore
    /**
     * Offset of the next page to request; it grows by 10 on each scroll load, steps back when that
     * page fails, and resets to 0 when a filter is picked.
     */
    var currentOffset: Int = 0
    /**
     * Total item count from the latest page, kept as text and parsed with toInt when the scroll
     * listener decides whether to request more.
     */
    lateinit var totalItems: String
    /**
     * Set true only by the scroll listener when it asks for a page, and set back to false when
     * that page is added or stepped back; the listener reads it through isLoading().
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    private lateinit var dealFilteredAdapter: FilterAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Filter string sent with every deals request; it is empty until a filter is picked in the
     * dialog.
     */
    var selectedFilters: String = ""
    /**
     * Replaced by the list from onFiltersLoaded; the dialog's item clicks index it by adapter
     * position.
     */
    var allFilters = ArrayList<FilterList>()
    /**
     * Null until the filter button is first tapped; each tap builds a fresh dialog.
     */
    var filterDialog: Dialog? = null
    private lateinit var dealsAdapter: DealsAdapter
    /**
     * Holds only the latest page, while allDeals collects every page added since the last reset.
     */
    var newDeals = ArrayList<ProList>()
    var allDeals = ArrayList<ProList>()
    private lateinit var deviceId: String

    override val presenter: DealsPresenter = DealsPresenterImpl()

    private fun showFilterDialog(){
        filterDialog = Dialog(this)

        filterDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        filterDialog!!.setContentView(R.layout.activity_delas_filter)
        // Not cancelable, so back or an outside touch does not close it; only the close image,
        // routed through onClick, dismisses it.
        filterDialog!!.setCancelable(false)
        filterDialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dealFilterRecyclerView = filterDialog!!.findViewById<RecyclerView>(ViewIds.recy_deals_filter_by)
        dealFilterRecyclerView.layoutManager = LinearLayoutManager(this)

        // Replaces the layout manager set just above on the same RecyclerView.
        val filterLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        filterDialog!!.findViewById<RecyclerView>(ViewIds.recy_deals_filter_by).layoutManager = filterLayoutManager
        filterDialog!!.findViewById<ImageView>(ViewIds.img_close).setOnClickListener(this)
        // The dialog is not shown here; onFiltersLoaded shows it once the filters arrive with
        // status "200".
        DialogHolder.showProgressDialog(this, true)
        presenter.loadFilters(sharePre.userToken.toString())

        filterDialog!!.findViewById<RecyclerView>(ViewIds.recy_deals_filter_by).addOnItemTouchListener(RecyclerItemClickListener(this, filterDialog!!.findViewById<RecyclerView>(ViewIds.recy_deals_filter_by), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Picking a filter restarts paging: the offset goes to 0, both lists are emptied
                // and a new adapter replaces the old one before the first filtered page is
                // requested.
                sharePre.dealFilter = allFilters.get(position).name
                currentOffset = 0
                allDeals.clear()
                newDeals.clear()
                selectedFilters = allFilters.get(position).filter.toString()
                allFilters.get(position).isSelected=selectedFilters
                dealsAdapter = DealsAdapter(newDeals, this@DealsActivity)
                findViewById<RecyclerView>(ViewIds.recycler_deals).adapter = dealsAdapter
                filterDialog!!.dismiss()
                // The offset is 0 here, so if this request fails, stepBackFromAFailedPage leaves
                // the offset unchanged.
                presenter.loadDeals(currentOffset.toString(),AppConfig.accessor.pageSize().toString(),selectedFilters)
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))

    }

    /**
     * Every error closes the progress dialog and steps back a failed scroll page. It then shows
     * one toast, checked in order: no internet, the API error text, a socket error message, or the
     * throwable's own message or string form.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        stepBackFromAFailedPage()
        if (noInternet) {
            showToastMessage(getString(R.string.no_internet))
        } else if(apiError != null){
            showToastMessage(apiError.toString())
        }else {
            if(throwable is SocketException) {
                showToastMessage(getString(R.string.e_internet))
            }else {
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }
    }

    /** A failed later page steps back, so that the next scroll asks for it again. */
    private fun stepBackFromAFailedPage() {
        // For example, a failure at offset 20 returns it to 10, and the next scroll adds 10 and
        // asks for 20 again.
        if (isLoading && currentOffset > 0) {
            isLoading = false
            currentOffset -= 10
        }
    }

    override fun onFiltersLoaded(model: StatusModel?) {
        DialogHolder.progressDialog.dismiss()
         // A null model or any status other than "200" leaves the dialog unshown.
         if(model != null && model.status.toString() == "200"){
            // allFilters and the adapter hold the same list object, because a cast does not copy,
            // so a clicked adapter position indexes the matching filter in allFilters.
            allFilters = model.status_Response.filters as ArrayList<FilterList>
            dealFilteredAdapter = FilterAdapter(model.status_Response.filters as MutableList<FilterList>, this)
            filterDialog!!.findViewById<RecyclerView>(ViewIds.recy_deals_filter_by).adapter = dealFilteredAdapter
             filterDialog!!.show()
        }
    }

    override fun onDealsLoaded(response: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        // The empty text is hidden and the list is shown before the status is checked, so a
        // non-200 reply at offset 0 has to switch them back.
        findViewById<MyAppBold>(ViewIds.txt_no_deals).visibility = View.GONE
        findViewById<ViewGroup>(ViewIds.recycler_deals).visibility = View.VISIBLE
        if(response.status.toString()=="200"){
            // Only the first inner element carries the page; a 200 reply with an empty inner list
            // adds nothing and leaves isLoading unchanged.
            if(response.status_Response.status_Response.size > 0) {
                newDeals = response.status_Response.status_Response[0].proList as ArrayList<ProList>
                totalItems = response.status_Response.status_Response[0].totNumItems.toString()
                updateDealsList()
            }
        }else {
            // A failed first page shows the empty text; a failed later page keeps the rows already
            // shown and steps back, so that the next scroll asks for it again.
            if (currentOffset == 0) {
                findViewById<MyAppBold>(ViewIds.txt_no_deals).visibility = View.VISIBLE
                findViewById<ViewGroup>(ViewIds.recycler_deals).visibility = View.GONE
            } else stepBackFromAFailedPage()
        }
    }

    override fun onClick(view: View?) {
        // Handles clicks from the header, the bottom bar, the filter button and the dialog's close
        // image, each of which registers this activity as its listener.
        when (view?.id) {

            R.id.img_back_arrow -> onBackPressed()
            R.id.bt_home -> startActivity(Intent(this, DashboardActivity::class.java))
            R.id.bt_more -> startActivity(Intent(this,MoreActivity::class.java))
            R.id.bt_categories -> startActivity(Intent(this, CategoryActivity::class.java))
            R.id.bt_cart -> startActivity(Intent(this,CartActivity::class.java))
            R.id.fab -> showFilterDialog()
            R.id.img_close -> filterDialog!!.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deals)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // An empty stored cart count is shown as "0".
        if ("".equals(sharePre.cartCount.toString())) {
            findViewById<MyAppBold>(ViewIds.txt_cartcounts).text = "0"
        }else{
            findViewById<MyAppBold>(ViewIds.txt_cartcounts).text = sharePre.cartCount
        }
    }


    private fun updateDealsList(){
        // Clearing isLoading lets the scroll listener request the next page.
        isLoading = false
        dealsAdapter.addItems(newDeals)
        allDeals.addAll(newDeals)
    }

    private fun initViews() {
        sharePre = PrefsStore(this)
        // Clears the stored filter name each time the screen is created.
        sharePre.dealFilter = ""
        deviceId= Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)
        sharePre.deviceId=deviceId
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_deals)
        recyclerView.layoutManager = linearLayoutManager
        DialogHolder.showProgressDialog(this, true)
        // First page: offset 0, the configured page size and no filter.
        presenter.loadDeals(currentOffset.toString(),AppConfig.accessor.pageSize().toString(),"")
        dealsAdapter = DealsAdapter(newDeals, this@DealsActivity)
        recyclerView.adapter = dealsAdapter

        findViewById<MyAppBold>(ViewIds.txt_title).text = getString(R.string.deals)
        findViewById<RelativeLayout>(ViewIds.img_back_arrow).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.bt_home).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.bt_categories).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.bt_more).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.bt_cart).setOnClickListener(this)
        findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener(this)
        findViewById<RecyclerView>(ViewIds.recycler_deals)?.addOnScrollListener(object : EndlessScrollListener(linearLayoutManager){
            override fun isLastPage(): Boolean {
                return this@DealsActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@DealsActivity.isLoading
            }

            override fun loadMoreItems() {
                isLoading = true
                // Example with totalItems "25": scrolls request offsets 10 and 20; at 30 the count
                // is exceeded, so no request is sent and isLoading stays true.
                currentOffset += 10;
                if(currentOffset <= totalItems.toInt()){
                    DialogHolder.showProgressDialog(this@DealsActivity, true);
                    presenter.loadDeals(currentOffset.toString(),AppConfig.accessor.pageSize().toString(),selectedFilters)
                }
            }
        })
    }
}
