/*
 * Lists product specifications as name and description pairs, one row per SpecificationListItems
 * entry, each inflated from layout_specification_items. onBindViewHolder passes the entry at that
 * position to the holder, which writes its name and description into two MyApp text views.
 */
package app.product.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.production.qtsouq.R

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.model.SpecificationListItems

class SpecificationAdapter(
    private val dataList: List<SpecificationListItems>,
    private val context: Context
) : RecyclerView.Adapter<SpecificationAdapter.SpecificationViewHolder>() {
    /**
     * The row count follows the list directly, so an empty list yields no rows.
     */
    override fun getItemCount(): Int {
       return dataList.size
    }

    override fun onBindViewHolder(holder: SpecificationViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecificationViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.layout_specification_items, parent, false)
        return SpecificationViewHolder(view)
    }

    class SpecificationViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener{



        /**
         * Each call sets both texts, so a recycled row never keeps the previous entry's values.
         */
        fun bind(specification: SpecificationListItems, context: Context, position: Int) {
            itemView.findViewById<MyApp>(app.common.ViewIds.txt_specification_name).text=specification.name
            itemView.findViewById<MyApp>(app.common.ViewIds.txt_specification_item).text=specification.description
        }

        override fun onClick(view: View?) {
            if ((adapterPosition == RecyclerView.NO_POSITION)) return
        }
    }
}
