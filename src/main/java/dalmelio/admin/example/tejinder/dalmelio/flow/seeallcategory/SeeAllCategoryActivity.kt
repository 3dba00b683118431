/*
 * Shows a paged list of categories for the type passed in the intent, loading pages through the
 * presenter and appending them to the recycler's adapter. initViews reads the type, sets up the
 * list and asks for offset 0. The view callbacks then answer: showCategories takes a page and
 * showError takes a failure. Scrolling near the end calls loadMoreItems, which sets isLoading,
 * moves offset forward by 10 and asks again. A failed later page moves offset back. Tapping a row
 * opens ProductListActivity for that category, and retry restarts from offset 0.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.seeallcategory

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import app.base.BaseMvpActivity
import i.a.a.a.a.e.productlist.EndlessScrollListener
import app.category.seeall.SeeAllCategoryAdapter
import app.category.seeall.SeeAllCategoryPresenter
import app.category.seeall.SeeAllCategoryPresenterImpl
import app.category.seeall.SeeAllCategoryView
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_productlist.*
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryList
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryModel

class SeeAllCategoryActivity : BaseMvpActivity<SeeAllCategoryView, SeeAllCategoryPresenter>(), SeeAllCategoryView,
        View.OnClickListener {

    /**
     * Rows in display order. onItemClick looks rows up here by adapter position, so this list must
     * grow in step with the adapter.
     */
    var categoryItems: MutableList<SeeAllCategoryList> = mutableListOf()
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: SeeAllCategoryAdapter
    /**
     * Set by loadMoreItems and read by EndlessScrollListener through isLoading(), so it holds back
     * further scroll requests until a page arrives or a failure steps back.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * Read from the "type" intent extra in initViews and sent with every fetch.
     */
    lateinit var catType: String
    /**
     * Start index sent with each request. It rises by 10 per scrolled page and falls by 10 when
     * that page fails.
     */
    var offset = 0
    /**
     * Total item count taken from the first status_Response entry. loadMoreItems parses it with
     * toInt to decide whether to ask for more.
     */
    lateinit var totalNoItems: String
    override val presenter: SeeAllCategoryPresenter = SeeAllCategoryPresenterImpl()
    /**
     * Holds only the latest page. Each non-empty response replaces it before addFetchedItems
     * appends it.
     */
    private var fetchedCategories: MutableList<SeeAllCategoryList> = mutableListOf()


    override fun showCategories(model: SeeAllCategoryModel?) {
        DialogHolder.progressDialog.dismiss()
        product_no_internet.visibility = View.GONE; recycler_product_list.visibility = View.VISIBLE
        // Only status "200" counts as success, and only the first status_Response entry is read.
        // Any other status is handled like a failed page.
        if (model!!.status.toString() == "200") {

            //adding header
            txt_title.text = model.header_Name
            totalNoItems = model.status_Response[0].totNumItems
            if (!model.status_Response[0].categoryList.isEmpty()) {
                fetchedCategories = model.status_Response[0].categoryList as MutableList<SeeAllCategoryList>
                addFetchedItems()
            }
        } else stepBackFromAFailedPage()

    }

    /** A failed later page steps back, so that the next scroll asks for it again. */
    private fun stepBackFromAFailedPage() {
        // Example: the page at offset 20 fails, so offset goes back to 10 and isLoading to false.
        // The next scroll adds 10 and asks for offset 20 again. The first load, at offset 0, is
        // left as it is.
        if (isLoading && offset > 0) {
            isLoading = false
            offset -= 10
        }
    }

    /**
     * Checks run in this order: no internet, then API error, then socket error, then any other
     * throwable. The progress dialog is dismissed after every branch.
     */
    override fun showError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        stepBackFromAFailedPage()
        if (noInternet) {
            product_no_internet.visibility = View.VISIBLE
            recycler_product_list.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException) {
            product_no_internet.visibility = View.VISIBLE
            recycler_product_list.visibility = View.GONE
            txt_product_2.text = getString(R.string.e_internet)
        } else {
            showToastMessage(throwable.message ?: throwable.toString())
        }
        DialogHolder.progressDialog.dismiss()
    }

    override fun onClick(view: View?) {

        if (view?.id == R.id.img_back_arrow) {
            onBackPressed()
        }else if(view?.id == R.id.retry) {

            // Retry empties the row list, gives the recycler a new empty adapter and starts again
            // from offset 0.
            categoryItems.clear()
            adapter = SeeAllCategoryAdapter(mutableListOf(), this)
            recycler_product_list.adapter = adapter
            DialogHolder.showProgressDialog(this, true)
            offset = 0
            presenter.fetchCategories(catType, offset.toString(),
                    AppConfig.pageSize().toString())

        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_productlist)
        initViews()


    }

    private fun initViews() {

        catType = getIntent().getStringExtra("type")
        PrefsStore(this)
        sort_filter.visibility = View.GONE
        layoutManager = LinearLayoutManager(this)
        recycler_product_list.setLayoutManager(layoutManager)
        adapter = SeeAllCategoryAdapter(fetchedCategories, this)
        recycler_product_list.adapter = adapter
        categoryItems.clear()

        // The first page is requested at offset 0, and the dialog stays up until showCategories or
        // showError dismisses it.
        DialogHolder.showProgressDialog(this, true)
        presenter.fetchCategories(catType, offset.toString(),
                AppConfig.pageSize().toString())

        img_back_arrow.setOnClickListener(this); retry.setOnClickListener(this)

        recycler_product_list?.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun isLoading(): Boolean {
                return this@SeeAllCategoryActivity.isLoading
            }

            override fun isLastPage(): Boolean {
                return this@SeeAllCategoryActivity.isLastPage
            }

            override fun loadMoreItems() {
                this@SeeAllCategoryActivity.isLoading = true
                // request the next page of 10 while the offset is within the total count
                if (offset <= totalNoItems.toInt()) {
                    DialogHolder.showProgressDialog(this@SeeAllCategoryActivity, true)
                    offset += 10
                    presenter.fetchCategories(catType, offset.toString(),
                            AppConfig.pageSize().toString())

                }
            }
        })

        recycler_product_list.addOnItemTouchListener(RecyclerItemClickListener(this,
                recycler_product_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        val intent = Intent(this@SeeAllCategoryActivity, ProductListActivity::class.java)
                        // position indexes categoryItems, which addFetchedItems fills with the
                        // same items it passes to the adapter.
                        intent.putExtra("category_id", categoryItems[position].categoryID)
                        intent.putExtra("third_cat_title", categoryItems[position].cateName)
                        startActivity(intent)

                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )


    }

    private fun addFetchedItems() {
        // This clears isLoading, which loadMoreItems sets to true; after an empty response it stays
        // true, and a failed page clears it where it steps back.
        isLoading = false
        // The same page goes to both lists, so row positions and categoryItems indices match.
        categoryItems.addAll(fetchedCategories)
        adapter.addItems(fetchedCategories)

    }

}
