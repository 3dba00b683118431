package i.a.a.a.a.e.productlist

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.production.qtsouq.R

import d.e.b.t

import app.util.PrefsStore

import kotlinx.android.synthetic.main.item_product_list1.view.*

import dalmelio.admin.example.tejinder.dalmelio.model.ProductList

class ProductListAdapter(private var products: MutableList<ProductList>,
                         internal val context: Context) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    override fun getItemCount() = products.size

    fun addItems(listItems: List<ProductList>) {
        val currentPosition = products.size
        products.addAll(listItems)
        h(currentPosition, products.size)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
            ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_list1, parent, false))

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(mList: ProductList, context: Context, position: Int) {

            val prefsStore = PrefsStore(context)

            if (mList.getProImgPath() != null) {
                t.p(context).k(mList.getProImgPath()).c(itemView.image_product1)
            } else {
                t.p(context).k(mList.getImage_url()).c(itemView.image_product1)
            }
            if (mList.getProPercentage() == "0%") {
                itemView.txt_off1.setVisibility(View.GONE)
            } else {
                itemView.txt_off1.setVisibility(View.VISIBLE)
                itemView.txt_off1.setText(java.lang.Math.round(mList.getProPercentage().replace("%", "").toDouble()).toString() + "%" + context.getString(R.string.off))
            }
            if (mList.getProductName() != null) {
                itemView.txt_product_name1.setText(mList.getProductName())
            } else {
                itemView.txt_product_name1.setText(mList.getProduct_title())
            }
            itemView.txt_product_offer_price1.setText(prefsStore.getCurrency() + " " + mList.getOrgPrice())

            itemView.txt_product_offer_price1.setPaintFlags(itemView.txt_product_actual_price1.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            itemView.txt_product_actual_price1.setText(prefsStore.getCurrency() + " " + mList.getSellPrice())

            if (mList.getOrgPrice() == mList.getSellPrice()) {
                itemView.txt_product_offer_price1.setVisibility(View.GONE)
            } else {
                itemView.txt_product_offer_price1.setVisibility(View.VISIBLE)
            }

            itemView.ratingbar1.setRating(mList.getProRating().toFloat())
            if (mList.getProRating() == "0") {
                itemView.ratingbar1.setVisibility(View.GONE)
            } else {
                itemView.ratingbar1.setVisibility(View.VISIBLE)
            }
            if (mList.getTotRating() == "0") {
                itemView.txt_ratings_no1.setVisibility(View.GONE)
            } else {
                itemView.txt_ratings_no1.setVisibility(View.VISIBLE)
                itemView.txt_ratings_no1.setText("(" + mList.getTotRating() + ")")
            }
        }
    }
}
