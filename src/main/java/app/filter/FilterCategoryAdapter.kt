/*
 * Shows FilterModel entries as category rows, each with the model's name. A row's background is
 * white when iscliked is true and cat_back otherwise, so selected categories stand out. The
 * adapter reads dataList directly, so after changing the list or toggling a flag the caller must
 * notify the adapter before rows update.
 */
package app.filter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.production.qtsouq.R

import app.common.ViewIds

import dalmelio.admin.example.tejinder.dalmelio.model.FilterModel

class FilterCategoryAdapter(
    val dataList: ArrayList<FilterModel>,
    val context: Context
) : RecyclerView.Adapter<FilterCategoryAdapter.CategoryViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(dataList.get(position), context, position)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the inflated row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_category, parent, false)
        return CategoryViewHolder(view)
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(category: FilterModel, context: Context, position: Int) {
            itemView.findViewById<TextView>(ViewIds.txt_main_cat).text = category.name
            // Both branches set a color, so a recycled holder never keeps the previous row's
            // background.
            if (category.iscliked) itemView.findViewById<View>(ViewIds.const_main1)
                .setBackgroundColor(context.getColor(R.color.colorWhite))
            else itemView.findViewById<View>(ViewIds.const_main1)
                .setBackgroundColor(context.getColor(R.color.cat_back))
        }
    }
}
