/*
 * Shows a list of stores as rows of item_category_list. The adapter reports the list size,
 * inflates one row per holder, and on each bind passes the item at that position to the holder.
 * The holder then loads the store image with Picasso and sets the store name.
 */
package app.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import app.common.ViewIds

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.model.Totalnumber_items

class CategoryListAdapter(dataList: List<Totalnumber_items>, val context: Context) : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {
    private val categories = dataList

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_category_list, parent, false)
        return CategoryViewHolder(inflatedView)
    }


    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(store: Totalnumber_items, context: Context, position: Int) {

            // A blank image path skips the load entirely, so the image view keeps whatever it
            // showed before.
            if (!store.intl_store_img.isBlank()) {
                val storeImage = itemView.findViewById<CircleImageView>(ViewIds.cat_img)
                Picasso.with(context).load(store.intl_store_img).into(storeImage)
            }

            // The name is set on every bind, whether or not an image was loaded.
            val storeName = itemView.findViewById<MyApp>(ViewIds.cat_name)
            storeName.text = store.intl_store_name

        }

    }

}
