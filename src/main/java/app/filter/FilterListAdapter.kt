/*
 * Shows FilterModel entries as filter rows, each with a name and a check icon. bind picks
 * ic_selected when iscliked is true and ic_select otherwise, so the icon follows the model's flag
 * on every bind. Edits to dataList or to a flag show up only after the adapter is notified.
 */
package app.filter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.production.qtsouq.R

import app.common.ViewIds

import dalmelio.admin.example.tejinder.dalmelio.model.FilterModel

class FilterListAdapter(

    val dataList: ArrayList<FilterModel>,
    val context: Context
) : RecyclerView.Adapter<FilterListAdapter.FilterViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(dataList.get(position), context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to its own layout.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_list, parent, false)
        return FilterViewHolder(view)
    }

    class FilterViewHolder(view:View):RecyclerView.ViewHolder(view){
        fun bind(filter:FilterModel,context: Context,position: Int){
            itemView.findViewById<TextView>(ViewIds.txt_filter_header_name).text = filter.name
            // Setting the image in both branches means a recycled view never keeps the previous
            // row's icon.
            when(filter.iscliked){
                true-> itemView.findViewById<ImageView>(ViewIds.img_filter_check).setImageResource(R.drawable.ic_selected)
                false-> itemView.findViewById<ImageView>(ViewIds.img_filter_check).setImageResource(R.drawable.ic_select)
            }
        }

    }
}
