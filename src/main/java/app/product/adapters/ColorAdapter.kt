/*
 * Shows a list of ProColorsStatusResponse entries in a RecyclerView, one inflated row per entry.
 * The adapter holds the list and a Context. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder hands the entry at each position to ColorViewHolder.bind. bind writes
 * color_name into the row's text view and picks the row background from the entry's iscliked flag,
 * which it reads again on every bind.
 */
package app.product.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.production.qtsouq.R

import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ProColorsStatusResponse

import app.common.ViewIds

class ColorAdapter(
    private val dataList: List<ProColorsStatusResponse>,
    val context:Context):
    RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(dataList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_product_list_color_items, parent, false)
        )
    }

    class ColorViewHolder(view: View):RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(color: ProColorsStatusResponse, context: Context, position: Int) {
            itemView.findViewById<MyAppBold>(ViewIds.txt_product_color).text=color.color_name
            // Both branches set the background. A recycled row that was highlighted for an earlier
            // entry therefore goes back to transparent when it is bound to an entry that is not
            // clicked.
            if (color.iscliked)
                itemView.findViewById<RelativeLayout>(ViewIds.relative_color_bg).setBackgroundColor(context.resources.getColor(R.color.product_color))
            else
                itemView.findViewById<RelativeLayout>(ViewIds.relative_color_bg).setBackgroundColor(Color.TRANSPARENT)
        }
        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
        }
    }

}
