/*
 * Shows the signed-in user's past orders in a vertical list, fetched page by page through the
 * presenter. setupViews asks for the first page at offset 0 with the configured page size, and a
 * scroll listener asks for later pages as the list nears its end. The presenter answers through
 * showHistory or showError, which switch between the list, an empty-list message and a
 * no-connection panel, and close the progress dialog each request opens. The scroll listener and
 * these callbacks share pageOffset, loading and totalNoItems, and the retry button resets the
 * offset and the loaded rows and starts again from offset 0.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.order_history

import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout

import com.production.qtsouq.R

import app.base.BaseMvpActivity
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import app.orderhistory.OrderHistoryAdapter
import app.orderhistory.OrderHistoryPresenter
import app.orderhistory.OrderHistoryPresenterImpl
import app.orderhistory.OrderHistoryView
import i.a.a.a.a.e.productlist.EndlessScrollListener

import kotlinx.android.synthetic.main.activity_order_history.*

import java.net.SocketException

import dalmelio.admin.example.tejinder.dalmelio.model.OrderHistory
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Serves as the presenter's view and as the click handler for the back header image and the retry
 * button.
 */
class OrderHistoryActivity : BaseMvpActivity<OrderHistoryView , OrderHistoryPresenter>(), OrderHistoryView,View.OnClickListener {

    override val presenter: OrderHistoryPresenter = OrderHistoryPresenterImpl()

    /**
     * Holds only the most recent page from the server; each successful response replaces it rather
     * than adding to it.
     */
    private var orderHistoryList: ArrayList<OrderHistory> = ArrayList()
    /**
     * Every order received since the last reset; it is cleared on the first load and on retry.
     */
    private var loadedOrders: ArrayList<OrderHistory> = ArrayList()
    private lateinit var session: PrefsStore
    /**
     * Offset sent with the next request; 0 asks for the first page.
     */
    private var pageOffset: Int = 0
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var deviceid: String
    private lateinit var orderHistoryAdapter: OrderHistoryAdapter
    /**
     * Set when the scroll listener asks for more and cleared in appendOrders.
     */
    private var loading = false
    /**
     * Total order count as text, assigned only from a successful response, so getTotalItems must
     * not run before the first one arrives, since reading an unassigned lateinit throws.
     */
    private lateinit var totalNoItems: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)
        setupViews()
    }


    fun setupViews() {

        session = PrefsStore(this)
        // The device id comes from Settings.Secure.ANDROID_ID and is saved in the prefs store.
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceid)

        txt_title.text = getString(R.string.txt_order_history)

        linearLayoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        recycler_order_history.layoutManager = linearLayoutManager

        pageOffset = 0
        loadedOrders.clear()
        // The dialog opened here is closed by showHistory or showError, whichever the presenter
        // calls.
        DialogHolder.showProgressDialog(this, true)
        // Token, offset and page size all go to the presenter as strings, here with an offset of
        // "0".
        presenter.loadHistory(session.getUserToken().toString(), pageOffset.toString(),AppConfig.accessor.pageSize().toString())

        orderHistoryAdapter = OrderHistoryAdapter(orderHistoryList, this)
        recycler_order_history.adapter = orderHistoryAdapter

        retry.setOnClickListener(this)
        img_header.setOnClickListener(this)


        // Loads the next page of 10 orders while more are available
        recycler_order_history?.addOnScrollListener(object : EndlessScrollListener(linearLayoutManager) {


            // isLoading answers with lastPageReached and isLastPage with the loading flag;
            // lastPageReached is never set to true in this class, so isLoading always returns
            // false.
            override fun isLoading(): Boolean {

                return isLastPageReached()

            }

            override fun isLastPage(): Boolean {

                return loading

            }

            override fun loadMoreItems() {

                // showError does not clear this flag; only appendOrders does.
                setLoading(true)

                // With a total of "25", offsets advance 0→10, 10→20 and 20→30, since 20 <= 25; at
                // 30 the check fails and no further request is made. A total that is not made of
                // digits makes parseInt throw.
                if (pageOffset <= Integer.parseInt(getTotalItems())) {
                    setPageOffset(pageOffset + 10)
                    presenter.loadHistory(session.getUserToken().toString(), pageOffset.toString(),AppConfig.accessor.pageSize().toString())
                }
            }


        })
    }




    private var lastPageReached = false

    fun isLastPageReached(): Boolean {
        return lastPageReached
    }

    /**
     * A null model only hides the no-connection panel and closes the dialog.
     */
    override fun showHistory(statusModel: StatusModel?) {
        order_history_no_internet.visibility =View.GONE
        layout_main_order_history.visibility = View.VISIBLE
        DialogHolder.getProgressDialog().dismiss()
        statusModel?.let {

            // Comparing as text matches the status whether it arrives as the number 200 or the
            // string "200".
            if (statusModel.status.toString() == "200") {

                txt_no_ordres.visibility = View.GONE
                recycler_order_history.visibility = View.VISIBLE
                totalNoItems = statusModel.status_Response.total_orders.toString()
                // The cast needs the parsed list to be an ArrayList.
                orderHistoryList = statusModel.status_Response.order_history as ArrayList<OrderHistory>

                appendOrders()
            } else {
                // The empty-list message appears only on the first page; a failed later page
                // leaves the rows already shown in place.
                if (pageOffset == 0) {
                    txt_no_ordres.visibility = View.VISIBLE
                    recycler_order_history.visibility = View.GONE
                }

            }

        }
    }

    /**
     * Clears loading so the scroll listener can ask for the next page, then adds the page to both
     * the adapter and loadedOrders.
     */
    fun appendOrders() {
        loading = false
        orderHistoryAdapter.addItems(orderHistoryList)
        loadedOrders.addAll(orderHistoryList)
    }

    /**
     * Checks run in order: the network flag, then an API error shown as a toast, then a
     * SocketException shown in the no-connection panel with its own message, and otherwise a toast
     * of the message or the exception text.
     */
    override fun showError(throwable: Throwable, apiError: ApiError?, hasNetworkError: Boolean) {
        DialogHolder.getProgressDialog().dismiss()

        if(hasNetworkError){
            order_history_no_internet.visibility =View.VISIBLE
            layout_main_order_history.visibility = View.GONE
            
            txt_product_2.text = getString(R.string.no_internet)
        }else {
            if (apiError != null) {

                showToastMessage(apiError.toString())
            } else {
                if (throwable is SocketException) {

                    order_history_no_internet.visibility = View.VISIBLE
                    layout_main_order_history.visibility = View.GONE

                    txt_product_2.text = getString(R.string.e_internet)
                } else {
                    showToastMessage(throwable.message ?: throwable.toString())
                }
            }
        }
    }

    override fun onClick(view: View?) {

        view?.let {
            when (view.id) {

                R.id.img_header -> {
                    onBackPressed()
                }

                // Retry does not reset loading or totalNoItems.
                R.id.retry ->{
                    DialogHolder.showProgressDialog(this, true)
                    pageOffset = 0
                    loadedOrders.clear()
                    // Page 0 comes again, so the rows already listed go.
                    orderHistoryAdapter = OrderHistoryAdapter(ArrayList(), this)
                    recycler_order_history.adapter = orderHistoryAdapter
                    presenter.loadHistory(session.getUserToken().toString(), pageOffset.toString(),AppConfig.accessor.pageSize().toString())
                }

            }
        }
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * The scroll listener advances the offset through this setter.
     */
    fun setPageOffset(pageOffset: Int) {
        this.pageOffset = pageOffset
    }

    fun getPageOffset(): Int {
        return pageOffset
    }

    fun getTotalItems(): String {
        return totalNoItems
    }
}
