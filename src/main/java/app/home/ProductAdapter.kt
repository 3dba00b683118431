/*
 * Shows product images using the same item_brand row as the brand list. bind has Picasso load each
 * product's proImgPath into the row's brand_image view. Only the image is bound: context is used
 * for Picasso, and position is ignored.
 */
package app.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList

class ProductAdapter(
    val dataList: List<ProductList>,
    val context: Context
) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(product: ProductList, context: Context, position: Int) {
            // There is no blank-path check here, unlike in the category list, so every bind starts
            // a Picasso request.
            Picasso.with(context).load(product.proImgPath).into(
                itemView.findViewById<ImageView>(R.id.brand_image)
            )
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // Reuses the brand row layout, so this adapter depends on item_brand containing a
        // brand_image ImageView.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_brand,
            parent,
            false
        )
        return ProductViewHolder(view)
    }
}
