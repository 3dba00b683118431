/*
 * Presents a two-pane filter screen and returns the chosen options to the calling activity as
 * encoded strings. The left list holds three categories (brand, price, discount), and the right
 * list shows the options of whichever category is selected. onCreate builds every list in
 * initViews, whose touch listeners swap the right-hand adapter and flip each FilterModel's
 * iscliked flag. Those flags are the only selection state, and they live in the activity's own
 * lists, so they survive switching categories. Show-result packs the flags into three string
 * extras and finishes with RESULT_OK; reset clears all flags.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.production.qtsouq.R
import kotlinx.android.synthetic.main.activity_filter.*
import app.util.RecyclerItemClickListener
import app.filter.FilterCategoryAdapter
import app.filter.FilterListAdapter
import dalmelio.admin.example.tejinder.dalmelio.model.FilterModel

class FilterActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Handles the three views registered at the end of initViews; a null view or any other id does
     * nothing.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId != null && viewId == R.id.img_fil_back) {
            onBackPressed()
        } else if (viewId != null && viewId == R.id.txt_show_result) {
            // All three values are rebuilt from empty on every tap, so a category with nothing
            // ticked is returned as an empty string.
            priceValue = ""
            brandValue = ""
            discountValue = ""
            // Each selected price range is encoded as its position digit (1..6)
            for (k in priceFilters.indices) {
                if (priceFilters[k].iscliked) {
                    // Digits follow the order of priceFilters, and each digit comes from matching
                    // the option's label against the string resources, not from its index; ticking
                    // the qr5 and qr1501 options yields "13". An option whose label matches none
                    // of the six adds nothing.
                    if (priceValue.length == 0) {
                        if (priceFilters[k].name == resources.getString(R.string.qr5))
                            priceValue = "1"
                        else if (priceFilters[k].name == resources.getString(R.string.qr1001))
                            priceValue = "2"
                        else if (priceFilters[k].name == resources.getString(R.string.qr1501))
                            priceValue = "3"
                        else if (priceFilters[k].name == resources.getString(R.string.qr2000))
                            priceValue = "4"
                        else if (priceFilters[k].name == resources.getString(R.string.qr2001))
                            priceValue = "5"
                        else if (priceFilters[k].name == resources.getString(R.string.qr2500))
                            priceValue = "6"

                    } else {
                        if (priceFilters[k].name == resources.getString(R.string.qr5))
                            priceValue += "1"
                        else if (priceFilters[k].name == resources.getString(R.string.qr1001))
                            priceValue += "2"
                        else if (priceFilters[k].name == resources.getString(R.string.qr1501))
                            priceValue += "3"
                        else if (priceFilters[k].name == resources.getString(R.string.qr2000))
                            priceValue += "4"
                        else if (priceFilters[k].name == resources.getString(R.string.qr2001))
                            priceValue += "5"
                        else if (priceFilters[k].name == resources.getString(R.string.qr2500))
                            priceValue += "6"

                    }

                }


            }
            // Selected brand names are joined in list order with the character "1" between them,
            // so brands named A and C give "A1C", and a single brand gives just its name.
            for (k in brandFilters.indices) {
                if (brandFilters[k].iscliked) {
                    if (brandValue.length == 0) {
                        brandValue = brandFilters[k].name

                    } else {
                        brandValue += "1" + brandFilters[k].name

                    }

                }

            }
            // The option tap handler keeps at most one discount ticked, so this loop leaves
            // discountValue as that option's digit, or empty when none is ticked; if several were
            // ever set, the last in list order wins.
            for (k in discountFilters.indices) {
                if (discountFilters[k].iscliked) {
                    if (discountFilters[k].name == resources.getString(R.string.dis_10))
                        discountValue = "1"
                    else if (discountFilters[k].name == resources.getString(R.string.dis_20))
                        discountValue = "2"
                    else if (discountFilters[k].name == resources.getString(R.string.dis_30))
                        discountValue = "3"
                    else if (discountFilters[k].name == resources.getString(R.string.dis_50))
                        discountValue = "4"
                    else if (discountFilters[k].name == resources.getString(R.string.dis_55))
                        discountValue = "5"
                    else if (discountFilters[k].name == resources.getString(R.string.dis_75))
                        discountValue = "6"
                }
            }
            // The receiving activity reads the selections from these three extras by key.
            val data = Intent()
            data.putExtra("brand_value", brandValue)
            data.putExtra("price_value", priceValue)
            data.putExtra("discount_value", discountValue)
            setResult(Activity.RESULT_OK, data)
            finish()

        } else if (viewId != null && viewId == R.id.txt_reset) {
            // Clears the options of all three categories, but only the adapter on screen is
            // refreshed. The others are rebuilt from the cleared lists the next time their
            // category is chosen. The category highlight in mainFilters is left as it is.
            for (k in brandFilters.indices) {
                brandFilters[k].iscliked = false
            }
            for (k in discountFilters.indices) {
                discountFilters[k].iscliked = false
            }
            for (k in priceFilters.indices) {
                priceFilters[k].iscliked = false
            }
            // subAdapter is set in initViews during onCreate, so it is non-null by the time any
            // click arrives.
            subAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Assigned only at the start of the show-result branch, just before they are read; being
     * lateinit, reading them earlier would throw.
     */
    lateinit var brandValue: String
    lateinit var priceValue: String
    lateinit var discountValue: String

    /**
     * Adapter bound to the right-hand list. It is replaced with a new instance each time a
     * category is chosen, and always wraps the list that matches selectedFilter.
     */
    var subAdapter: FilterListAdapter? = null
    var mainAdapter: FilterCategoryAdapter? = null
    val priceFilters = arrayListOf<FilterModel>()
    val discountFilters = arrayListOf<FilterModel>()
    val mainFilters = arrayListOf<FilterModel>()
    var brandFilters = ArrayList<FilterModel>()
    /**
     * Index of the category shown on the right: 0 brand, 1 price, 2 discount, matching the order
     * mainFilters is filled in initViews. The option tap handler uses it to decide which list a
     * tapped position belongs to.
     */
    var selectedFilter = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        initViews()
    }

    private fun initViews() {
        // Brand options come from the "brands" parcelable list extra of the launching intent; the
        // price and discount options below are built locally from string resources.
        brandFilters = intent.getParcelableArrayListExtra<FilterModel>("brands")
        img_filter_header.setImageResource(R.drawable.ic_close)
        txt_filter_title.setText(getString(R.string.filterby))
        txt_reset.setText(getString(R.string.reset))
        txt_reset.visibility = View.VISIBLE
        recycler_main_filter.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recy_filter_by.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mainFilters.add(FilterModel(getString(R.string.brand), "", ""))
        mainFilters.add(FilterModel(getString(R.string.fil_price), "", ""))
        mainFilters.add(FilterModel(getString(R.string.discount), "", ""))
        // The screen opens on the brand category. It is highlighted here, shown with the brand
        // title and adapter just below, and matches the default selectedFilter of 0.
        mainFilters[0].iscliked = true
        mainAdapter = FilterCategoryAdapter(mainFilters, this)
        recycler_main_filter.adapter = mainAdapter
        txt_fiter_name.setText(getString(R.string.brand))
        subAdapter = FilterListAdapter(brandFilters, this)
        recy_filter_by.adapter = subAdapter
        priceFilters.add(FilterModel(getString(R.string.qr5), "", ""))
        priceFilters.add(FilterModel(getString(R.string.qr1001), "", ""))
        priceFilters.add(FilterModel(getString(R.string.qr1501), "", ""))
        priceFilters.add(FilterModel(getString(R.string.qr2000), "", ""))
        priceFilters.add(FilterModel(getString(R.string.qr2001), "", ""))
        priceFilters.add(FilterModel(getString(R.string.qr2500), "", ""))


        discountFilters.add(FilterModel(getString(R.string.dis_10), "", ""))
        discountFilters.add(FilterModel(getString(R.string.dis_20), "", ""))
        discountFilters.add(FilterModel(getString(R.string.dis_30), "", ""))
        discountFilters.add(FilterModel(getString(R.string.dis_50), "", ""))
        discountFilters.add(FilterModel(getString(R.string.dis_55), "", ""))
        discountFilters.add(FilterModel(getString(R.string.dis_75), "", ""))
        // Tapping a category records it, highlights only that row, and swaps in an adapter over
        // that category's list; the lists themselves are kept, so earlier ticks reappear.
        recycler_main_filter.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                recycler_main_filter,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        selectedFilter = position
                        for (k in mainFilters.indices) {
                            if (k == position) {
                                mainFilters[position].iscliked = true
                            } else {
                                mainFilters[k].iscliked = false
                            }
                        }
                        mainAdapter?.notifyDataSetChanged()
                        if (position == 1) {
                            txt_fiter_name.setText(getString(R.string.fil_price))
                            subAdapter = FilterListAdapter(priceFilters, this@FilterActivity)
                            recy_filter_by.adapter = subAdapter
                        } else if (position == 2) {
                            txt_fiter_name.setText(getString(R.string.discount))
                            subAdapter = FilterListAdapter(discountFilters, this@FilterActivity)
                            recy_filter_by.adapter = subAdapter
                        } else if (position == 0) {
                            txt_fiter_name.setText(getString(R.string.brand))
                            subAdapter = FilterListAdapter(brandFilters, this@FilterActivity)
                            recy_filter_by.adapter = subAdapter
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {}
                })
        )
        // A tapped position indexes the list that selectedFilter points to, which lines up because
        // the on-screen adapter wraps that same list.
        recy_filter_by.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                recy_filter_by,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Brand and price options toggle, so any number of them can be ticked.
                        if (selectedFilter == 0) {
                            if (brandFilters[position].iscliked)
                                brandFilters[position].iscliked = false
                            else brandFilters[position].iscliked = true
                            subAdapter!!.notifyDataSetChanged()
                        } else if (selectedFilter == 1) {
                            if (priceFilters[position].iscliked)
                                priceFilters[position].iscliked = false
                            else priceFilters[position].iscliked = true
                            subAdapter!!.notifyDataSetChanged()
                        } else if (selectedFilter == 2) {
                            // Discount is single-choice: every other option is cleared and the
                            // tapped one set. Tapping an already-ticked discount keeps it ticked;
                            // only reset empties it.
                            for (k in discountFilters.indices) {
                                if (k != position) {
                                    discountFilters[k].iscliked = false
                                }
                            }
                            discountFilters[position].iscliked = true
                            subAdapter!!.notifyDataSetChanged()

                        }
                    }


                    override fun onItemLongClick(view: View?, position: Int) {}
                })
        )
        // These three views route to onClick, which tells them apart by id.
        img_fil_back.setOnClickListener(this)
        txt_reset.setOnClickListener(this)
        txt_show_result.setOnClickListener(this)


    }
}
