/*
 * Lists product sizes as selectable chips in a RecyclerView, one inflated row per ProSizeList
 * entry. onBindViewHolder passes the entry at each position to SizeViewHolder.bind. bind writes
 * size_name into the row's text view, which is found through the ViewIds.txt_product_color id. It
 * then picks that view's border drawable from the entry's iscliked flag.
 */
package app.product.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.production.qtsouq.R

import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ProSizeList

import app.common.ViewIds

class SizeAdapter(
    private val dataList:List<ProSizeList>,
    val context: Context
):RecyclerView.Adapter<SizeAdapter.SizeViewHolder>(){
    override fun getItemCount(): Int=dataList.size

    override fun onBindViewHolder(holder: SizeViewHolder, position: Int) {
        holder.bind(dataList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SizeViewHolder {
        return SizeViewHolder(
            LayoutInflater.from(parent.context)
               .inflate(R.layout.layout_product_size_list_items, parent, false))
    }

    class SizeViewHolder(view: View):RecyclerView.ViewHolder(view){
        fun bind(size: ProSizeList, context: Context, position: Int) {
            itemView.findViewById<MyAppBold>(ViewIds.txt_product_color).text=size.size_name
            // Both branches assign a drawable, so a recycled row never keeps the selected border
            // from an entry it showed before.
            if (size.iscliked)
                itemView.findViewById<MyAppBold>(ViewIds.txt_product_color).background=context.resources.getDrawable(R.drawable.primary_border_background)
            else
                itemView.findViewById<MyAppBold>(ViewIds.txt_product_color).background= context.resources.getDrawable(R.drawable.border_background)
        }

    }

}
