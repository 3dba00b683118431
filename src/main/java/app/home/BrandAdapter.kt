/*
 * Shows brand images in a RecyclerView. Each row is inflated from item_brand, and bind has Picasso
 * load the brand's brandImg into the row's brand_image view, using the adapter's context. Because
 * rows are recycled, every bind starts a fresh load into a view that is being reused.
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
import dalmelio.admin.example.tejinder.dalmelio.model.BrandList

class BrandAdapter(
    val dataList: List<BrandList>,
    val context: Context
) : RecyclerView.Adapter<BrandAdapter.BrandViewHolder>() {

    class BrandViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Only brandImg is bound; context goes to Picasso, and position is not used.
         */
        fun bind(brand: BrandList, context: Context, position: Int) {
            // Picasso keys requests by their target ImageView, so a new load into a recycled row
            // replaces that row's earlier request.
            Picasso.with(context).load(brand.brandImg).into(
                itemView.findViewById<ImageView>(R.id.brand_image)
            )
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only for its layout params.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_brand,
            parent,
            false
        )
        return BrandViewHolder(view)
    }
}
