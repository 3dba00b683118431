package app.category.seeall

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import app.common.ViewIds

import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryList

class SeeAllCategoryAdapter(
    var dataList: MutableList<SeeAllCategoryList>,
    val context: Context
) : RecyclerView.Adapter<SeeAllCategoryAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun addItems(listItems: List<SeeAllCategoryList>) {
        // Taken before addAll, so it is the index of the first new item. With 5 items and 3 added,
        // positions 5 to 7 are inserted.
        val startRange = dataList.size
        this.dataList.addAll(listItems)
        notifyItemRangeInserted(startRange, listItems.size)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(dataList[position], context, position = position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false))
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(category: SeeAllCategoryList, context: Context, position: Int) {
            // An empty path skips the image load and clears the picture (and any load still coming)
            // that a recycled row had from another category; the name is always set.
            if (category.catImgPath.isNotEmpty()) {
                Picasso.with(context).load(category.catImgPath).into(itemView.findViewById<ImageView>(ViewIds.country_img))
            } else {
                Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(ViewIds.country_img))
                itemView.findViewById<ImageView>(ViewIds.country_img).setImageDrawable(null)
            }
            itemView.findViewById<TextView>(ViewIds.county_name).text = category.cateName
        }
    }
}
