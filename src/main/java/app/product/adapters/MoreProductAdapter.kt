/*
 * Renders product cards in a RecyclerView from a list of ProList entries, one inflated row per
 * product. onBindViewHolder passes each entry to MoreProductViewHolder.bind. bind loads the image
 * with Picasso, fills in the name, rating, rating count, both prices and a discount tag, and sets
 * each optional view's visibility explicitly. Many fields arrive as strings, so bind parses them
 * itself and hides views by comparing the text to "0".
 */
package app.product.adapters

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ProList

import app.common.ViewIds

class MoreProductAdapter(val dataList:List<ProList>,
                         val context: Context):RecyclerView.Adapter<MoreProductAdapter.MoreProductViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MoreProductViewHolder, position: Int) {
            holder.bind(dataList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreProductViewHolder {
        return MoreProductViewHolder(
            LayoutInflater.from(parent.context)
               .inflate(R.layout.layout_product_more_list_item, parent, false)
        )
    }

    class MoreProductViewHolder(view: View):RecyclerView.ViewHolder(view),View.OnClickListener {
        fun bind(product: ProList, context: Context, position: Int) {
            Picasso.with(context).load(product.proImgPath).into(itemView.findViewById<ImageView>(ViewIds.image_product_more_product))
            itemView.findViewById<MyAppBold>(ViewIds.txt_product_name_more_product).text=product.productName
            // proRating is parsed with String.toFloat, which throws NumberFormatException on text
            // that is not a number. The rating is set before the visibility check, so that parse
            // runs even for "0".
            itemView.findViewById<AppCompatRatingBar>(ViewIds.ratingbar_more_product).rating=product.proRating.toFloat()
            // This is an exact string match. "0" hides the bar, while "0.0" leaves it visible with
            // no stars filled.
            if (product.proRating=="0")
                itemView.findViewById<AppCompatRatingBar>(ViewIds.ratingbar_more_product).visibility= View.GONE
            else
                itemView.findViewById<AppCompatRatingBar>(ViewIds.ratingbar_more_product).visibility=View.VISIBLE
            if (product.totRating=="0")
                itemView.findViewById<MyApp>(ViewIds.txt_ratings_no_more_product).visibility= View.GONE
            else{
                itemView.findViewById<MyApp>(
                    ViewIds.txt_ratings_no_more_product).visibility= View.VISIBLE
                itemView.findViewById<MyApp>(ViewIds.txt_ratings_no_more_product).text="("+product.totRating+")"
            }
            // The view named actual_price shows sellPrice, and offer_price shows orgPrice, each
            // prefixed with "QR ".
            itemView.findViewById<MyAppBold>(ViewIds.actual_price_more_product).text="QR "+product.sellPrice
            itemView.findViewById<MyAppBold>(ViewIds.offer_price_more_product).text="QR "+product.orgPrice
            // Prices are compared as strings. "10" and "10.00" count as different, so the original
            // price would stay visible.
            if (product.orgPrice==product.sellPrice)
                itemView.findViewById<MyAppBold>(ViewIds.offer_price_more_product).visibility= View.GONE
            else
                itemView.findViewById<MyAppBold>(ViewIds.offer_price_more_product).visibility= View.VISIBLE
            // The strike-through flag is OR-ed into the existing paint flags. Repeated binds of a
            // recycled row leave it set once, and it applies even while the view is GONE.
            itemView.findViewById<MyAppBold>(ViewIds.offer_price_more_product).paintFlags=itemView.findViewById<MyAppBold>(ViewIds.offer_price_more_product).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            if (product.proPercentage=="0")
                itemView.findViewById<MyAppBold>(ViewIds.tag_offer_more_product).visibility= View.GONE
            else {
                itemView.findViewById<MyAppBold>(ViewIds.tag_offer_more_product).visibility = View.VISIBLE
                // The "%" is stripped and the rest is rounded to the nearest whole number. For
                // example, "12.6%" becomes 12.6, then 13, then "13% " followed by the R.string.off
                // text. Text that is still not numeric after stripping throws
                // NumberFormatException.
                itemView.findViewById<MyAppBold>(
                    ViewIds.tag_offer_more_product).text = Math.round(product.proPercentage.replace("%","").toDouble()).toString() + "% " + context.getString(
                    R.string.off)
            }
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return

        }

    }
}
