/*
 * Shows the products stored in the local ProductDatabase as a two-column grid, or a "no products"
 * label when the database returns none. onCreate runs setupViews once. setupViews loads every task
 * into products, and the adapter is built from that list. The item touch listener reads the same
 * list by position, so a tap writes that item's productId to PrefsStore before it opens
 * ProductDetailsActivity. The back arrow returns through onBackPressed.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.recentlyviewed

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import com.production.qtsouq.R
import java.util.ArrayList
import app.common.ViewIds
import app.productdb.ProductDatabase
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import productlist.ProductListAdapter
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks
import app.util.PrefsStore
import app.util.RecyclerItemClickListener

class RecentlyViewedActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Replaced by the database result in setupViews. Tap positions index this list, so it must
     * stay the list the adapter was built from.
     */
    var products: List<Tasks> = ArrayList()


    var dbHandler: ProductDatabase? = null

    private lateinit var productAdapter: ProductListAdapter

    lateinit var sessionManager: PrefsStore

    /**
     * Assigned only when products is non-empty, so reading it after an empty load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gridLayoutManager: GridLayoutManager

    override fun onClick(v: View) {

        when (v.id) {
            // Only the back arrow id is handled, and clicks from any other view do nothing.
            R.id.img_back_arrow -> onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_productlist)
        setupViews()

    }

    fun setupViews() {
        // Created before the touch listener is attached, because item taps write productId through
        // it.
        sessionManager = PrefsStore(this)


        val txtTitle = findViewById<MyAppBold>(ViewIds.txt_title)
        txtTitle.text = getString(R.string.txt_recentlyview)

        val sortFilter = findViewById<View>(ViewIds.sort_filter)
        sortFilter.visibility = View.GONE

        dbHandler = ProductDatabase(this)

        // dbHandler is set on the line above, so the !! cannot fail here.
        products = dbHandler!!.getAllTasks()


        if (products.isNotEmpty()) {

            val txtNoProducts = findViewById<MyAppBold>(ViewIds.txt_no_products)
            txtNoProducts.visibility = View.GONE

            val recyclerProductList = findViewById<RecyclerView>(ViewIds.recycler_product_list)
            recyclerProductList.visibility = View.VISIBLE

            // Two columns per row, so for example 5 items fill three rows and the last row has one
            // cell.
            gridLayoutManager = GridLayoutManager(this,  2)
            findViewById<RecyclerView>(ViewIds.recycler_product_list).layoutManager = gridLayoutManager

            productAdapter =
                ProductListAdapter(products, this)

            findViewById<RecyclerView>(ViewIds.recycler_product_list).adapter = productAdapter
        } else {
            val txtNoProducts = findViewById<MyAppBold>(ViewIds.txt_no_products)
            txtNoProducts.visibility = View.VISIBLE

            val recyclerProductList = findViewById<RecyclerView>(ViewIds.recycler_product_list)
            recyclerProductList.visibility = View.GONE
        }

        // Attached in both branches, but with an empty list the RecyclerView is GONE, so no tap
        // reaches products[position].
        findViewById<RecyclerView>(ViewIds.recycler_product_list).addOnItemTouchListener(RecyclerItemClickListener(this,
            findViewById(ViewIds.recycler_product_list),
            object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The intent below carries no extras, so the chosen product reaches the next
                    // screen only through sessionManager.productId.
                    sessionManager.productId = products[position].productId


                    val intent = Intent(this@RecentlyViewedActivity, ProductDetailsActivity::class.java)


                    startActivity(intent)
                }

                // Long presses are ignored.
                override fun onItemLongClick(view: View?, position: Int) {}
            }))

        val imgBack = findViewById<RelativeLayout>(ViewIds.img_back_arrow)
        imgBack.setOnClickListener(this)
    }
}
