/*
 * Shows products as rows of item_product_list. Each row has an image, a discount label, a sold-out
 * flag, prices prefixed with the stored currency, a rating and an optional deal countdown. All
 * per-item work happens in the holder's bind, which sets each view's visibility on every call so a
 * reused row does not keep the previous product's state. When a product has both deal_expire and
 * current_time, bind starts a CountDownTimer kept in the holder's timer field, and the holder's
 * next bind cancels it first.
 */
package app.home

import android.content.Context
import android.graphics.Paint
import android.os.CountDownTimer
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import app.common.ViewIds
import app.util.PrefsStore

import java.text.SimpleDateFormat

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList

class ProductListAdapter(dataList: List<ProductList>, val context: Context) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {
    private val products = dataList

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product: ProductList = products[holder.adapterPosition]
        holder.bind(product, context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_product_list, parent, false)
        return ProductViewHolder(inflatedView)
    }


    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The countdown of the row's current product; a recycled row stops the previous one.
        var timer: CountDownTimer? = null
        fun bind(product: ProductList, context: Context, position: Int) {

            // Read here only for its currency, which prefixes both prices.
            val prefsStore = PrefsStore(context)

            val productImage = itemView.findViewById<ImageView>(ViewIds.image_product)
            Picasso.with(context).load(product.proImgPath).into(productImage)

            val roundedDiscount = Math.rint(product.proPercentage.replace("%", "").toDouble())

            if (roundedDiscount == 0.0) {
                val offLabel = itemView.findViewById<MyAppBold>(ViewIds.txt_off)
                offLabel.visibility = View.GONE
            } else {
                val offLabel = itemView.findViewById<MyAppBold>(ViewIds.txt_off)
                offLabel.visibility = View.VISIBLE
                offLabel.text = "${Math.round(product.proPercentage.replace("%", "").toDouble())}% ${context.getString(R.string.off)}"
            }
            // Only the exact string "1" marks a product as sold out; any other value hides the
            // label.
            if (product.is_soldout == "1") {
                val soldOutLabel = itemView.findViewById<MyAppBold>(ViewIds.txt_product1_soldout)
                soldOutLabel.visibility = View.VISIBLE
            } else {
                val soldOutLabel = itemView.findViewById<MyAppBold>(ViewIds.txt_product1_soldout)
                soldOutLabel.visibility = View.GONE
            }

            val productName = itemView.findViewById<MyAppBold>(ViewIds.txt_product_name)
            productName.text = product.productName
            val offerPrice = itemView.findViewById<MyAppBold>(ViewIds.txt_product_offer_price)
            offerPrice.text = "${prefsStore.currency} ${product.orgPrice}"
            // Original price is shown struck through
            offerPrice.paintFlags = itemView.findViewById<MyAppBold>(ViewIds.txt_product_actual_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            val actualPrice = itemView.findViewById<MyAppBold>(ViewIds.txt_product_actual_price)
            actualPrice.text = "${prefsStore.currency} ${product.sellPrice}"

            // Equal price strings hide the offer price view, so only one price shows. The
            // comparison is on raw text, so 10 and 10.00 count as different.
            if (product.orgPrice == product.sellPrice) {
                offerPrice.visibility = View.GONE
            } else offerPrice.visibility = View.VISIBLE

            val ratingBar = itemView.findViewById<AppCompatRatingBar>(ViewIds.ratingbar)
            // proRating must parse as a float or this throws. Only the exact text "0" hides the
            // bar, and INVISIBLE keeps its space in the row.
            ratingBar.rating = product.proRating.toFloat()
            if (product.proRating == "0") {
                ratingBar.visibility = View.INVISIBLE
            } else {
                ratingBar.visibility = View.VISIBLE
            }

            // The total count is shown in parentheses, as (12), unless it is exactly "0".
            if (product.totRating == "0") {
                val ratingsCount = itemView.findViewById<MyApp>(ViewIds.txt_ratings_no)
                ratingsCount.visibility = View.GONE
            } else {
                val ratingsCount = itemView.findViewById<MyApp>(ViewIds.txt_ratings_no)
                ratingsCount.visibility = View.VISIBLE
                ratingsCount.text = "(${product.totRating})"
            }

            timer?.cancel()
            // Both times are needed to compute the remaining span. If either is null, the timer
            // view is hidden and no countdown starts.
            if ((product.deal_expire != null) && product.current_time != null) {
                val dealTimer = itemView.findViewById<MyAppBold>(ViewIds.dealTimer)
                dealTimer.visibility = View.VISIBLE
                startCountdown(product.deal_expire,
                        product.current_time)

            } else {
                val dealTimer = itemView.findViewById<MyAppBold>(ViewIds.dealTimer)
                dealTimer.visibility = View.GONE
            }
        }

        // Shows the time left until the deal expires
        fun startCountdown(date: String, currentdate: String) {
            // Both strings must be in yyyy-MM-dd HH:mm:ss form or parse throws, and both are read
            // in the default time zone. The expiry is formatted and re-parsed through the second
            // pattern before its millis are taken.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
            var expiryDate = format.parse(date)
            val expiryText = simpleDateFormat.format(expiryDate)
            expiryDate = simpleDateFormat.parse(expiryText)
            val expiryMillis = expiryDate.time

            var currentDateTime = format.parse(currentdate)
            var currentMillis = currentDateTime.time
            // The span is the expiry minus the product's current_time rather than the device
            // clock, with a tick every 1000 ms.
            timer = object : CountDownTimer(expiryMillis - currentMillis, 1000) {

                override fun onTick(millisUntilFinished: Long) {

                    // Splits the remaining seconds without zero padding. For example, 93,784,000
                    // ms is 93784 s: 1 day leaves 7384 s, 2 hours leaves 184 s, then 3 minutes and
                    // 4 seconds, shown as 1:2:3:4 Days left.
                    var diff = millisUntilFinished / 1000
                    var days = String.format("%d", diff / (24 * 60 * 60))
                    diff %= 24 * 60 * 60
                    var hours = String.format("%d", diff / (60 * 60))
                    diff %= 60 * 60
                    var minutes = String.format("%d", diff / 60)
                    diff %= 60
                    var seconds = String.format("%d", diff)
                    // Days are dropped when zero, and hours too when also zero, so 184 s left
                    // reads 3:4 Minutes left.
                    if (days == "0" && hours != "0") {
                        val dealTimer = itemView.findViewById<MyAppBold>(ViewIds.dealTimer)
                        dealTimer.text = "$hours:$minutes:$seconds Hours left"
                    } else if (days == "0") {
                        val dealTimer = itemView.findViewById<MyAppBold>(ViewIds.dealTimer)
                        dealTimer.text = "$minutes:$seconds Minutes left"
                    } else {
                        val dealTimer = itemView.findViewById<MyAppBold>(ViewIds.dealTimer)
                        dealTimer.text = "$days:$hours:$minutes:$seconds Days left"
                    }


                }

                // Nothing happens at the end, so the last tick's text stays on screen.
                override fun onFinish() {
                }
            }.start()

        }
    }

}
