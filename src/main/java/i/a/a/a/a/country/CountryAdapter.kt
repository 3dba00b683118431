/*
 * Backs a country list in which each row shows an item's name and image, and shows a tick only for
 * items marked checked. getView reuses recycled rows through a ViewHolder kept in each row's tag,
 * so child views are looked up once per inflated row and then rebound on every call.
 */
package i.a.a.a.a.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.production.qtsouq.R

class CountryAdapter(private val context: Context, private val imageModelArrayList: ArrayList<CountryItem>) : BaseAdapter() {

    inner class ViewHolder {
        var nameView: TextView? = null
        var countryImage: ImageView? = null
        var tickImage: ImageView? = null
        fun setLayout(viewById: RelativeLayout?) {

        }
    }

    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun getItem(position: Int): Any {
        return imageModelArrayList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var rowView = convertView
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is built. Otherwise the holder saved in the row's tag is reused.
        if (rowView == null) {
            holder = ViewHolder()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.item_country, null, true)
            holder.nameView = rowView!!.findViewById(R.id.county_name) as TextView
            holder.countryImage = rowView.findViewById(R.id.country_img) as ImageView
            holder.tickImage = rowView.findViewById(R.id.img_tick) as ImageView
            holder.setLayout(rowView.findViewById(R.id.r_country) as RelativeLayout)
            rowView.tag = holder
        } else {
            holder = rowView.tag as ViewHolder
        }
        holder.nameView!!.setText(imageModelArrayList[position].getName())
        holder.countryImage!!.setImageResource(imageModelArrayList[position].imageResId)
        // getChecked turns an unset value into "null", so only an explicit "1" shows the tick. Any
        // other value, such as "0", hides the tick with GONE, so it takes no space in the row.
        if (imageModelArrayList[position].getChecked() == "1") {
            holder.tickImage!!.visibility = View.VISIBLE
        } else {
            holder.tickImage!!.visibility = View.GONE
        }
        return rowView
    }

    /**
     * All rows share one view type, whatever the list holds: getView sets a recycled row's name,
     * image and tick again for its new position.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }
}
