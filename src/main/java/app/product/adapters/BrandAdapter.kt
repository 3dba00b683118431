/*
 * Shows a scrolling list of brand images from a list of URL strings. onCreateViewHolder inflates
 * item_brand for each new row. onBindViewHolder hands the whole list plus the position to the
 * holder, which loads that entry with Picasso.
 */
package app.product.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

class BrandAdapter(
    private val dataList: ArrayList<String>,
    private val context: Context
) : RecyclerView.Adapter<BrandAdapter.BrandViewHolder>() {

    /**
     * There is one row per URL, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        holder.bind(dataList, context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_brand, parent, false)
        return BrandViewHolder(view)
    }

    class BrandViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Receives the full list and indexes it by position, so position must be below
         * images.size.
         */
        fun bind(images: ArrayList<String>, context: Context, position: Int) {
            // Loads the brand image URL into the item's image view
            Picasso.with(context).load(images[position]).into(
                itemView.findViewById<ImageView>(app.common.ViewIds.brand_image)
            )
        }
    }
}
