/*
 * Lists categories in a RecyclerView. Each row shows the category image, loaded by Picasso into a
 * CircleImageView, with the category name below in a MyApp text view. onCreateViewHolder inflates
 * item_category_list, and onBindViewHolder passes the item at that position plus the adapter's
 * context to bind.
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
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryList

class CategoryAdapter(
    val dataList: List<SeeAllCategoryList>,
    val context: Context
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * context is used only by the Picasso call; position is not used.
         */
        fun bind(category: SeeAllCategoryList, context: Context, position: Int) {
            // Load category image
            if (!category.catImgPath.isBlank()) {
                // When catImgPath is blank, no load starts and the recycled CircleImageView keeps
                // whatever image it last had; a non-blank path replaces that image.
                Picasso.with(context).load(category.catImgPath).into(
                    itemView.findViewById<CircleImageView>(R.id.cat_img)
                )
            }
            
            // Set category name
            itemView.findViewById<MyApp>(R.id.cat_name).apply {
                // The name is set unconditionally, so it always matches the current item even when
                // the image is skipped.
                text = category.cateName
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_category_list,
            parent,
            false
        )
        return CategoryViewHolder(view)
    }
}
