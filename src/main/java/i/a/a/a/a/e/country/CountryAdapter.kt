/*
 * Supplies list rows for CountryItem entries, each showing a name and a tick when the item's
 * checked field is "1". getView inflates item_country only when no row is being recycled and keeps
 * the found views in a ViewHolder stored as the row's tag. For every position it sets the name,
 * image and tick again from the current item. The image view is set to GONE at inflation and
 * nothing here shows it again, so imageResId is loaded but not seen.
 */
package i.a.a.a.a.e.country

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.production.qtsouq.R
import i.a.a.a.a.country.CountryItem
import java.util.ArrayList

class CountryAdapter(private val context: Context, private val imageModels: ArrayList<CountryItem>) : BaseAdapter() {

    override fun getCount(): Int {
        return imageModels.size
    }

    override fun getItem(position: Int): Any {
        return imageModels[position]
    }

    /**
     * Every item reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * All rows share one view type, whatever the list holds: getView sets a recycled row's name,
     * image and tick again for its new position.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {

        return 0
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        var rowView: View? = convertView

        if (convertView == null) {
            holder = ViewHolder()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.item_country, null, true)
            holder.setCountyName(rowView!!.findViewById(R.id.county_name) as TextView)
            holder.setCountryImage(rowView.findViewById(R.id.country_img) as ImageView)
            // This hides country_img; the county_name text stays visible.
            holder.getCountryImage()!!.visibility = View.GONE
            holder.setTickImage(rowView.findViewById(R.id.img_tick) as ImageView)
            holder.setRootLayout(rowView.findViewById(R.id.r_country) as RelativeLayout)

            rowView.tag = holder
        } else {
            // A recycled row already carries the ViewHolder set as its tag when it was first
            // inflated here.
            holder = convertView.tag as ViewHolder
        }

        holder.getCountyName()!!.text = imageModels[position].name
        holder.getCountryImage()!!.setImageResource(imageModels[position].imageResId)

        // Any value other than "1" hides the tick; both branches set visibility, so a recycled row
        // never keeps the previous item's tick.
        if (imageModels[position].checked.equals("1")) {
            holder.getTickImage()!!.visibility = View.VISIBLE
        } else {
            holder.getTickImage()!!.visibility = View.GONE
        }
        return rowView!!
    }

    /**
     * Holds the row's views from first inflation; the fields start null, and getView dereferences
     * them with !! after setting them.
     */
    inner class ViewHolder {

        private var countyName: TextView? = null
        private var countryImage: ImageView? = null
        private var tickImage: ImageView? = null

        fun getCountryImage(): ImageView? {
            return countryImage
        }

        fun getTickImage(): ImageView? {
            return tickImage
        }

        fun getCountyName(): TextView? {
            return countyName
        }

        fun setCountryImage(image: ImageView) {
            this.countryImage = image
        }

        fun setTickImage(image: ImageView) {
            this.tickImage = image
        }

        fun setCountyName(textView: TextView) {
            this.countyName = textView
        }

        fun setRootLayout(rl: RelativeLayout) {

        }
    }
}
