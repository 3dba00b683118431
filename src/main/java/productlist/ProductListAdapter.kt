/*
 * Shows a list of Tasks as product rows in a RecyclerView. Rows are inflated from
 * item_product_list1. Each bind fills the name and price text and loads the image with Picasso. It
 * then hides the discount label, the sold-out label, the rating bar, the rating count and the
 * offer price.
 */
package productlist

import android.content.Context
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import app.common.ViewIds

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks

class ProductListAdapter(val dataList: List<Tasks>, val context:Context) :

    RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    override fun getItemCount(): Int{
        return dataList.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int){
        holder.bind(dataList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_product_list1, parent, false)
        return ProductViewHolder(
                view
        )
    }


    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
                product: Tasks,
                context: Context,
                position: Int
        ) {

            itemView.findViewById<MyAppBold>(ViewIds.txt_product_name1).text = product.name
            itemView.findViewById<MyAppBold>(ViewIds.txt_product_actual_price1).text = product.price
            // Picasso loads product.image into the row's ImageView off the main thread. On a
            // recycled row, starting a new load into the same view replaces the earlier request
            // for it.
            Picasso.with(context)
                .load(product.image)
                .into(itemView.findViewById<ImageView>(ViewIds.image_product1))
            // These views are hidden on every bind, not only when the row is created. As a result,
            // a row always shows just the name, price and image, whatever the layout declares
            // visible.
            itemView.findViewById<MyAppBold>(ViewIds.txt_off1).visibility = View.GONE
            itemView.findViewById<MyAppBold>(ViewIds.txt_product_soldout).visibility = View.GONE
            itemView.findViewById<AppCompatRatingBar>(ViewIds.ratingbar1).visibility = View.GONE
            itemView.findViewById<MyApp>(ViewIds.txt_ratings_no1).visibility = View.GONE
            itemView.findViewById<MyAppBold>(ViewIds.txt_product_offer_price1).visibility = View.GONE



        }
    }


}
