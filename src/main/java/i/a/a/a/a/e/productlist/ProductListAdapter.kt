/*
 * Binds product rows for a RecyclerView from a mutable list that grows by appending pages. The
 * view holder takes the image and name from whichever of two fields is set and formats the
 * discount and prices with the stored currency. It hides the discount, old price, stars and rating
 * count when their values leave nothing to show.
 */
package i.a.a.a.a.e.productlist

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import app.util.PrefsStore

import kotlinx.android.synthetic.main.item_product_list1.view.*

import dalmelio.admin.example.tejinder.dalmelio.model.ProductList

class ProductListAdapter(private var products: MutableList<ProductList>,
                         internal val context: Context) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    override fun getItemCount() = products.size

    /**
     * Appends a page and signals only the new range, so existing rows are not rebound. With 20
     * items and 10 added, positions 20 to 29 are inserted.
     */
    fun addItems(listItems: List<ProductList>) {
        val currentPosition = products.size
        products.addAll(listItems)
        notifyItemRangeInserted(currentPosition, listItems.size)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
            ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_list1, parent, false))

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(product: ProductList, context: Context, position: Int) {

            // A new PrefsStore is made on every bind, only to read the currency.
            val prefsStore = PrefsStore(context)

            if (product.proImgPath != null) {
                Picasso.with(context).load(product.proImgPath).into(itemView.image_product1)
            } else {
                Picasso.with(context).load(product.image_url).into(itemView.image_product1)
            }
            // Only the exact text 0% hides the badge. Otherwise the value must parse as a number
            // once % is removed, and 12.6% shows as 13% followed by the off string.
            if (product.proPercentage == "0%") {
                itemView.txt_off1.setVisibility(View.GONE)
            } else {
                itemView.txt_off1.setVisibility(View.VISIBLE)
                itemView.txt_off1.setText(java.lang.Math.round(product.proPercentage.replace("%", "").toDouble()).toString() + "%" + context.getString(R.string.off))
            }
            if (product.productName != null) {
                itemView.txt_product_name1.setText(product.productName)
            } else {
                itemView.txt_product_name1.setText(product.product_title)
            }
            // The offer-price view carries the original price with strike-through, and the
            // actual-price view carries the selling price. The struck-out original is hidden when
            // the two match as strings.
            itemView.txt_product_offer_price1.setText(prefsStore.getCurrency() + " " + product.orgPrice)

            itemView.txt_product_offer_price1.setPaintFlags(itemView.txt_product_actual_price1.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            itemView.txt_product_actual_price1.setText(prefsStore.getCurrency() + " " + product.sellPrice)

            if (product.orgPrice == product.sellPrice) {
                itemView.txt_product_offer_price1.setVisibility(View.GONE)
            } else {
                itemView.txt_product_offer_price1.setVisibility(View.VISIBLE)
            }

            // The rating is applied before the visibility check and must parse as a float. Only
            // the exact string 0 hides the stars.
            itemView.ratingbar1.setRating(product.proRating.toFloat())
            if (product.proRating == "0") {
                itemView.ratingbar1.setVisibility(View.GONE)
            } else {
                itemView.ratingbar1.setVisibility(View.VISIBLE)
            }
            if (product.totRating == "0") {
                itemView.txt_ratings_no1.setVisibility(View.GONE)
            } else {
                itemView.txt_ratings_no1.setVisibility(View.VISIBLE)
                itemView.txt_ratings_no1.setText("(" + product.totRating + ")")
            }
        }
    }
}
