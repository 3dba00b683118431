/*
 * Product search screen that asks the presenter for matches as the user types, lists them, and
 * opens the product list screen for a tapped match or a submitted query. onCreate inflates the
 * layout before initViews, which stores the device id in the session, styles and wires the search
 * view, and sends a first request with an empty query. Results come back through onProductsLoaded
 * and failures through onError; these toggle the list, the empty-result text and the offline
 * panel. searchQuery keeps the last non-empty text, which is what the retry button and a cleared
 * field send again.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.search

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import app.base.BaseMvpActivity
import app.network.ApiError
import app.search.SearchCallback
import app.search.SearchListAdapter
import app.search.SearchPresenter
import app.search.SearchPresenterImpl
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_search_list.*
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class SearchActivity : BaseMvpActivity<SearchCallback, SearchPresenter>(), SearchCallback, View.OnClickListener,
    SearchView.OnQueryTextListener {

    override val presenter: SearchPresenter = SearchPresenterImpl()
    lateinit var searchListAdapter: SearchListAdapter
    lateinit var session: PrefsStore
    lateinit var searchText: EditText
    /**
     * Starts empty, so the first request sends an empty query; emptying the field does not reset
     * it.
     */
    var searchQuery: String = ""
    /**
     * Item clicks index into this list, and each 200 response replaces the reference, so the
     * adapter is rebuilt each time to stay in step.
     */
    var productList = ArrayList<ProductList>()
    lateinit var deviceId: String

    fun initViews() {
        session = PrefsStore(this)
        // Saved to the session and passed as the first argument of every search request in this
        // screen.
        deviceId = Settings. Secure. getString(contentResolver, Settings. Secure. ANDROID_ID)
        session.deviceId = deviceId

        recycler_search_list.layoutManager = LinearLayoutManager(this)

        recycler_search_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Reaches the SearchView's inner text field through its search_src_text id so its colours,
        // size and hint can be set.
        searchText = et_search.findViewById<EditText>(R.id.search_src_text)
        searchText.setTextColor(resources.getColor(R.color.colorBlack))
        searchText.textSize = 14.0f
        searchText.setHintTextColor(resources.getColor(R.color.colorLightGrey))
        searchText.hint = " "+getString(R.string.txt_hint_search)
        et_search.setOnQueryTextListener(this)
        // Expanding the view focuses the field; clearing focus right after keeps the keyboard
        // closed on entry.
        et_search.isIconified = false
        et_search.clearFocus()

        presenter.searchProducts(
            deviceId,
            "2",
            "${session.userToken}",
            "",
            "",
            searchQuery
        )

        // Wraps the list as it is now; matches arrive later in onProductsLoaded, which swaps in a
        // new adapter.
        searchListAdapter = SearchListAdapter(productList, this@SearchActivity)
        recycler_search_list.adapter = searchListAdapter


        retry.setOnClickListener(this)
        image_back.setOnClickListener(this)

        recycler_search_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this, recycler_search_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        val intent = Intent(this@SearchActivity, ProductListActivity::class.java)
                        // The title is sent under both extra keys, just as onQueryTextSubmit sends
                        // the raw query.
                        intent.putExtra("searchkey", productList[position].product_title)
                        intent.putExtra("third_cat_title", productList[position].product_title)
                        startActivity(intent)
                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }
                }
            )
        )

    }

    /**
     * Returning false leaves the SearchView free to run its own submit handling after the new
     * screen is started.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        try {
            val intent = Intent(this@SearchActivity, ProductListActivity::class.java)
            intent.putExtra("searchkey", query)
            intent.putExtra("third_cat_title", query)
            startActivity(intent)
            return false
        }
        catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null text is ignored; no request is sent.
        if (newText == null) return false
        return try {
            if (newText.length > 0) {
                txt_no_data_search.visibility = View.GONE
                img_close.visibility = View.VISIBLE
                searchQuery = newText
                // Runs on every change, so typing "ab" sends one request for "a" and one for "ab".
                presenter.searchProducts(
                    deviceId,
                    "2",
                    "${session.userToken}",
                    "",
                    "",
                    searchQuery
                )

                // This reads the list from the last response already received, because the results
                // of this request arrive later through onProductsLoaded.
                if (productList.size == 0) {
                    txt_no_data_search.visibility = View.VISIBLE
                } else {
                    txt_no_data_search.visibility = View.GONE
                }

            } else {
                img_close.visibility = View.GONE
                txt_no_data_search.visibility = View.GONE
                // searchQuery still holds the last non-empty text, so deleting "a" from the field
                // sends "a" again.
                presenter.searchProducts(
                    deviceId,
                    "2",
                    "${session.userToken}",
                    "",
                    "",
                    searchQuery
                )
            }
            false
        }
        catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onError(throwable: Throwable, apiError: ApiError?, isNoInternet: Boolean) {
        // Dismissed first, so a dialog opened by retry closes whichever branch follows.
        DialogHolder.progressDialog.dismiss()

        if (isNoInternet) {
            search_list_no_internet.visibility = View.VISIBLE
            layout_main_search_list.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)

        } else {
            if (apiError != null)
                showToastMessage(apiError.toString())
            else if (throwable is SocketException) {
                search_list_no_internet.visibility = View.VISIBLE
                layout_main_search_list.visibility = View.GONE
                txt_product_2.text = getString(R.string.e_internet)
            } else
                showToastMessage(throwable.message ?: throwable.toString())
        }
    }

    override fun onProductsLoaded(output: StatusModel?) {
        // Any callback, even with a null model, hides the offline panel, and closes the progress
        // dialog that the panel's retry click shows.
        if (search_list_no_internet.visibility == View.VISIBLE) DialogHolder.progressDialog.dismiss()
        search_list_no_internet.visibility = View.GONE
        layout_main_search_list.visibility = View.VISIBLE

        if (output != null) {
            // Comparing string forms works whatever type status has: 200 shows the list, 400 shows
            // the server message, and any other code shows the empty text unchanged.
            if ("${output.status}" == "200") {

                txt_no_data_search.visibility = View.GONE
                recycler_search_list.visibility = View.VISIBLE
                productList = output.status_Response.data as ArrayList<ProductList>

                searchListAdapter = SearchListAdapter(productList, this@SearchActivity)
                recycler_search_list.adapter = searchListAdapter

            } else if ("${output.status}" == "400") {
                recycler_search_list.visibility = View.GONE
                // On 400 the previous list is rebound while the list is hidden, so a later click
                // still matches what the adapter holds.
                searchListAdapter = SearchListAdapter(productList, this@SearchActivity)
                recycler_search_list.adapter = searchListAdapter
                txt_no_data_search.text = output.status_Response.message
                txt_no_data_search.visibility = View.VISIBLE
            } else {
                txt_no_data_search.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.image_back -> {
                    onBackPressed()
                }

                R.id.retry -> {
                    // This dialog is closed by onError, or by onProductsLoaded while the offline
                    // panel is still visible.
                    DialogHolder.showProgressDialog(this,true)
                    presenter.searchProducts(
                        deviceId,
                        "2",
                        "${session.userToken}",
                        "",
                        "",
                        searchQuery
                    )

                    // Rebinds the current list at once; the retried results replace it in the
                    // callback.
                    searchListAdapter = SearchListAdapter(productList, this@SearchActivity)
                    recycler_search_list.adapter = searchListAdapter

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_list)
        // Must follow setContentView, as the synthetic view properties used in initViews look up
        // views in the inflated layout.
        initViews()
    }

}
