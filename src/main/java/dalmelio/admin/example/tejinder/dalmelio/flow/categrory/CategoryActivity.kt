/*
 * Shows the top-level categories in a RecyclerView and, for the selected one, an expandable list
 * whose groups are its sub-categories and whose children are their third-level categories.
 * initViews shows a progress dialog and asks the presenter to load categories, and the presenter
 * answers through onCategoriesLoaded or onError, both of which dismiss that dialog. The loaded
 * list lives in categories, and selectedGroupPosition records which entry the expandable list
 * currently reflects, so the expand and child-click listeners index categories through it.
 * Expanding a sub-category that has no third categories, or tapping a third category, starts
 * ProductListActivity with an id and a title.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.categrory

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ExpandableListAdapter

import com.production.qtsouq.R

import app.base.BaseMvpActivity
import app.category.CategoryExpandableAdapter
import app.category.CategoryListAdapter
import app.category.CategoryPresenter
import app.category.CategoryPresenterImpl
import app.category.CategoryView
import app.network.ApiError
import app.util.DialogHolder
import app.util.PrefsStore
import app.util.RecyclerItemClickListener

import kotlinx.android.synthetic.main.activity_categories.*

import java.net.SocketException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException

import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.deals.DealsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.more.MoreActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.model.CategoryList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Serves as the CategoryView that the presenter reports to, and as the one click listener for the
 * bottom bar, the back arrow and the retry button.
 */
class CategoryActivity : BaseMvpActivity<CategoryView, CategoryPresenter>(), CategoryView, View.OnClickListener {

    override val presenter: CategoryPresenter = CategoryPresenterImpl()

    var expandableAdapter: ExpandableListAdapter? = null
    var categoryAdapter: CategoryListAdapter? = null
    /**
     * Rebuilt from scratch on each load and each category tap; its order gives the group order of
     * the expandable list.
     */
    var subCategoryTitles: MutableList<String>? = null
    /**
     * Keyed by sub-category name, so two sub-categories with the same name share one key, and the
     * later one's children replace the earlier one's.
     */
    var subCategoryMap: HashMap<String, MutableList<String>>? = null
    /**
     * Holds a sub_cat_id when set by the expand listener and a third_cat_id when set by the child
     * listener.
     */
    internal lateinit var thirdCatId: String
    /**
     * Index into categories, starting at 0 to match the first category that onCategoriesLoaded
     * preselects.
     */
    internal var selectedGroupPosition: Int = 0
    internal lateinit var thirdCatTitle: String
    internal lateinit var sessionManager: PrefsStore

    /**
     * Replaced by the loaded list on each successful load; the tap, expand and child listeners all
     * read from it.
     */
    private var categories: MutableList<CategoryList> = mutableListOf()

    private fun initViews() {

        // Must be set here because onStart reads it, and onCreate calls initViews before onStart
        // runs.
        sessionManager = PrefsStore(this)
        txt_title.text = getString(R.string.categories)
        bt_categories.alpha = 1f
        txt_categories.setTextColor(resources.getColor(R.color.colorPrimaryButton))
        image_categories.setImageDrawable(resources.getDrawable(R.drawable.ic_categories_white))
        txt_cartcounts.text = sessionManager.getCartCount()

        recycler_main_list.layoutManager = LinearLayoutManager(this)
        recycler_main_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The dialog stays up until onCategoriesLoaded or onError dismisses it.
        DialogHolder.showProgressDialog(this, true)
        presenter.loadCategories()

        bt_home.setOnClickListener(this)
        bt_search.setOnClickListener(this)
        bt_cart.setOnClickListener(this)
        bt_more.setOnClickListener(this)
        img_back_arrow.setOnClickListener(this)
        retry.setOnClickListener(this)

        // Tapping a category marks only that one as selected and rebuilds the expandable list from
        // its sub-categories.
        recycler_main_list.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_main_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Set before the rebuild so that later expand and child clicks index into the
                // category just tapped.
                selectedGroupPosition = position
                for (i in categories.indices) {
                    if (i == position) {
                        categories[position].isSelected = true
                    } else {
                        categories[i].isSelected = false
                    }
                }
                categoryAdapter?.notifyDataSetChanged()
                // Fresh collections, so the adapter created below does not share data with the
                // previous adapter.
                subCategoryTitles = ArrayList()
                subCategoryMap = HashMap()
                if (!categories.isEmpty()) {
                    try {
                        val subCatSize = categories[position].sub_category.status_Response.sub_category_list.size
                        for (i in 0 until subCatSize) {
                            subCategoryTitles!!.add(categories[position].sub_category.status_Response.sub_category_list[i].sub_cat_name)
                            if (!categories[position].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list.isEmpty()) {
                                val newList = ArrayList<String>()
                                val thirdCatSize = categories[position].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list.size
                                for (j in 0 until thirdCatSize) {
                                    newList.add(categories[position].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list[j].third_cat_name + "@image" + categories[position].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list[j].third_cat_image)
                                    // This runs on every inner pass but always stores the same
                                    // list object, so the final entry holds every child of
                                    // sub-category i.
                                    subCategoryMap!![subCategoryTitles!![i]] = newList
                                }

                            } else {
                                val newList = ArrayList<String>()
                                // A placeholder child, so that a sub-category without third
                                // categories still has one row under it.
                                newList.add("no data")
                                subCategoryMap!![subCategoryTitles!![i]] = newList
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // A new adapter is built and set on every tap, even when the same category is
                    // tapped again.
                    expandableAdapter = CategoryExpandableAdapter(this@CategoryActivity, subCategoryTitles!!, subCategoryMap!!)
                    expandableListView!!.setAdapter(expandableAdapter)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))

        // A sub category without third categories opens its product list directly
        expandableListView!!.setOnGroupExpandListener { groupPosition ->
            if (categories[selectedGroupPosition].sub_category.status_Response.sub_category_list[groupPosition].third_category.status_Response.third_category_list.isEmpty()) {
                // The sub-category's own id is sent under "second_category_id", while the child
                // listener sends a third category's id under "third_category_id"; the group still
                // expands and shows its "no data" row.
                thirdCatId = categories[selectedGroupPosition].sub_category.status_Response.sub_category_list[groupPosition].sub_cat_id
                thirdCatTitle = categories[selectedGroupPosition].sub_category.status_Response.sub_category_list[groupPosition].sub_cat_name
                val intent = Intent(this@CategoryActivity, ProductListActivity::class.java)
                intent.putExtra("second_category_id", thirdCatId)
                intent.putExtra("third_cat_title", thirdCatTitle)
                startActivity(intent)
            }
        }

        // Collapsing a group needs no extra action.
        expandableListView!!.setOnGroupCollapseListener { }

        // Third category list item click
        expandableListView!!.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            if (!categories[selectedGroupPosition].sub_category.status_Response.sub_category_list[groupPosition].third_category.status_Response.third_category_list.isEmpty()) {
                // childPosition can index the real third-category list because the adapter's
                // children were built in the same order from that list.
                thirdCatId = categories[selectedGroupPosition].sub_category.status_Response.sub_category_list[groupPosition].third_category.status_Response.third_category_list[childPosition].third_cat_id
                thirdCatTitle = categories[selectedGroupPosition].sub_category.status_Response.sub_category_list[groupPosition].third_category.status_Response.third_category_list[childPosition].third_cat_name
                val intent = Intent(this@CategoryActivity, ProductListActivity::class.java)
                intent.putExtra("third_category_id", thirdCatId)
                intent.putExtra("third_cat_title", thirdCatTitle)
                startActivity(intent)
            }
            // Returning false reports the click as not consumed, so the list's default child-click
            // handling still runs.
            false
        }
    }

    /**
     * A missing connection or a SocketException swaps the main layout for the no-internet panel,
     * each with its own message. An API error or any other failure only shows a toast.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        // Closes the dialog shown by initViews or by retry before the error is shown.
        DialogHolder.getProgressDialog().dismiss()
        if (noInternet) {
            catgory_no_internet.visibility = View.VISIBLE
            layout_main.visibility = View.GONE
            txt_product_2.text = getString(R.string.no_internet)
        } else if (apiError != null) {
            showToastMessage(apiError.toString())
        } else {
            if (throwable is SocketException) {
                catgory_no_internet.visibility = View.VISIBLE
                layout_main.visibility = View.GONE
                txt_product_2.text = getString(R.string.e_internet)
            } else {
                // Falls back to toString when the throwable carries no message.
                showToastMessage(throwable.message ?: throwable.toString())
            }
        }
    }

    /**
     * The no-internet panel is hidden and the main layout shown before the status is checked, so a
     * status other than "200" shows the main layout without rebuilding either list.
     */
    override fun onCategoriesLoaded(status: StatusModel) {
        catgory_no_internet.visibility = View.GONE
        layout_main.visibility = View.VISIBLE
        DialogHolder.getProgressDialog().dismiss()
        // Comparing through toString gives the same result whether status holds a number or a
        // string.
        if (status.status.toString() == "200") {
            subCategoryTitles = ArrayList()
            subCategoryMap = HashMap()

            // The model's own list is kept, so the isSelected flags set here and on taps are
            // written to the model's objects.
            categories = status.status_Response.categories as MutableList<CategoryList>
            // The first category is preselected, and its sub-categories are shown without a click.
            // An empty list leaves both lists empty.
            if (categories.isNotEmpty()) categories[0].isSelected = true
            try {
                val subCatSize = if (categories.isEmpty()) 0 else
                        categories[0].sub_category.status_Response.sub_category_list.size
                for (i in 0 until subCatSize) {
                    // status.status_Response.categories and categories now refer to the same list,
                    // so reading through either returns the same entries.
                    subCategoryTitles!!.add(status.status_Response.categories[0].sub_category.status_Response.sub_category_list[i].sub_cat_name)

                    if (!status.status_Response.categories[0].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list.isEmpty()) {
                        val newList = ArrayList<String>()
                        val thirdCatSize = status.status_Response.categories[0].sub_category.status_Response.sub_category_list[i]
                                .third_category.status_Response
                                .third_category_list.size
                        for (j in 0 until thirdCatSize) {
                            newList.add(status.status_Response.categories[0].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list[j].third_cat_name + "@image" + status.status_Response.categories[0].sub_category.status_Response.sub_category_list[i].third_category.status_Response.third_category_list[j].third_cat_image)
                            // As in the tap handler, one list object is stored under the title
                            // just added at index i.
                            subCategoryMap!![subCategoryTitles!![i]] = newList
                        }
                    } else {
                        val newList = ArrayList<String>()
                        newList.add("no data")
                        subCategoryMap!![subCategoryTitles!![i]] = newList
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            expandableAdapter = CategoryExpandableAdapter(this@CategoryActivity, subCategoryTitles!!, subCategoryMap!!)
            expandableListView!!.setAdapter(expandableAdapter)
            // The adapter gets the same categories list whose isSelected flags the tap handler
            // changes before calling notifyDataSetChanged.
            categoryAdapter = CategoryListAdapter(categories, this)
            recycler_main_list.adapter = categoryAdapter
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.retry -> {
                // Repeats the first load; on success, onCategoriesLoaded hides the no-internet
                // panel again.
                DialogHolder.showProgressDialog(this, true)
                presenter.loadCategories()
            }
            R.id.img_back_arrow -> {
                // Goes back as the system back button would.
                onBackPressed()
            }
            R.id.bt_home -> {
                startActivity(Intent(this, DashboardActivity::class.java))
            }
            R.id.bt_search -> {
                startActivity(Intent(this, DealsActivity::class.java))
            }
            R.id.bt_cart -> {
                startActivity(Intent(this, CartActivity::class.java))
            }
            R.id.bt_more -> {
                startActivity(Intent(this, MoreActivity::class.java))
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initViews, because the synthetic view properties it
        // uses look up views in that layout.
        setContentView(R.layout.activity_categories);
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the count each time the screen starts again, for example on returning from
        // CartActivity, since initViews sets it only once.
        txt_cartcounts.text = sessionManager.getCartCount()
    }
}
