/*
 * Feeds a RecyclerView with product images, one row per URL string in dataList. onCreateViewHolder
 * inflates the slider row layout without attaching it to the parent. onBindViewHolder passes the
 * URL at that position to ImageViewHolder.bindImage, which has Picasso load it into the row's
 * ImageView.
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

import app.common.ViewIds

class ImageSliderAdapter(
    private val dataList:ArrayList<String>,
    val context: Context):RecyclerView.Adapter<ImageSliderAdapter.ImageViewHolder>() {
    override fun getItemCount(): Int =dataList.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bindImage(dataList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_product_image_slider_items, parent, false))
    }

    class ImageViewHolder(view: View):RecyclerView.ViewHolder(view) {
        fun bindImage(imageUrl:String,context: Context,position:Int){
            // Picasso fetches and decodes the image off the main thread, so the row may show its
            // earlier content until the load completes.
            Picasso.with(context).load(imageUrl).into(itemView.findViewById<ImageView>(ViewIds.image_product_slider))
        }
    }

}
