/*
 * Lets the user pick one country from a fixed list of five flags and names, and saves that choice
 * in preferences. onCreate creates the PrefsStore before building the items, because building
 * reads the stored country to pre-check the matching row. The row click handler changes the
 * checked flags in countyItemStore, the same list the adapter shows, and then refreshes the list.
 * Continue saves the picked name and sets AppConfig.countryChanged only if a row was tapped into
 * the checked state; otherwise it just closes.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.country

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import app.common.ViewIds
import i.a.a.a.a.country.CountryAdapter
import i.a.a.a.a.country.CountryItem
import app.util.AppConfig
import app.util.PrefsStore
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold

class CountySelectionActivity : AppCompatActivity(), View.OnClickListener {

  /**
   * Paired by index with countryNames, so both arrays must keep the same order and length of five,
   * which the 0..4 loops also assume.
   */
  private val flagResIds: IntArray = intArrayOf(
    R.drawable.flag_qatar,
    R.drawable.flag_india,
    R.drawable.flag_bahrain,
    R.drawable.flag_uae,
    R.drawable.flag_oman
  )

  private val countryNames: Array<String> = arrayOf(
    "Qatar",
    "India",
    "Bahrain",
    "UAE",
    "Oman"
  )

  private val countyItemStore = ArrayList<CountryItem>()
  private var countyAdapter: CountryAdapter? = null
  /**
   * An empty string means no pick in this visit, even when a row is shown checked from the stored
   * country.
   */
  private var selectedCounty: String? = ""
  private lateinit var session: PrefsStore
  private var countyItems: ArrayList<CountryItem>? = null

  fun getCountyItems(): ArrayList<CountryItem> {
    return countyItemStore
  }

  /**
   * Appends to countyItemStore on every call and reads session, so session must be set first.
   */
  fun buildCountyItems(): ArrayList<CountryItem> {
    for (i in 0..4) {
      val item = CountryItem().apply {
        name = countryNames[i]
        imageResId = flagResIds[i]
        // checked is a "1"/"0" string; a null stored country becomes "null" and matches no name.
        if (session.country.toString() == countryNames[i]) checked = "1" else checked = "0"
      }
      countyItemStore.add(item)
    }
    return countyItemStore
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_country)
    // Must come before buildCountyItems, since session is lateinit and is read there.
    session = PrefsStore(this)
    countyItems = buildCountyItems()
    countyAdapter = CountryAdapter(this@CountySelectionActivity, countyItems!!)
    findViewById<ListView>(ViewIds.listView)!!.setAdapter(countyAdapter)

    findViewById<ListView>(ViewIds.listView).onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Clearing every other row keeps at most one row checked.
        for (ind in 0..4){
          if(ind != position){
            getCountyItems()[ind].checked = "0"
          }
        }
        // Tapping an unchecked row checks it and records its name; tapping the checked row
        // unchecks it and clears the pick, so Continue then saves nothing.
        if (getCountyItems()[position].checked == "0") {
          getCountyItems()[position].checked = "1"
          setSelectedCounty(getCountyItems()[position].name)
        } else {
          setSelectedCounty("")
          getCountyItems()[position].checked = "0"
        }
        countyAdapter!!.notifyDataSetChanged()
      }

    }
    findViewById<RelativeLayout>(ViewIds.img_back_arrow).setOnClickListener(this@CountySelectionActivity)
    findViewById<MyAppBold>(ViewIds.txt_county_continue).setOnClickListener(this@CountySelectionActivity)
    findViewById<MyAppBold>(ViewIds.txt_title).setText(getString(R.string.choose_country))

  }
  fun setSelectedCounty(selected : String?){
    selectedCounty = selected
  }

  override fun onClick(view: View?) {
    if (view != null) {
      when (view.id) {
        R.id.img_back_arrow -> {
          onBackPressed()
        }
        R.id.txt_county_continue -> {
          // Only a pick made here is written; an empty pick leaves the stored country and the
          // changed flag as they were.
          if(selectedCounty!!.length != 0){
            AppConfig.countryChanged = true
            session.country = selectedCounty
          }
          finish()
        }
      }
    }
  }
}
