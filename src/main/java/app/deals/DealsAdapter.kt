/*
 * Shows deal products in a RecyclerView. The adapter holds a list that grows through addItems, and
 * DealViewHolder.bind fills each row from one ProList. Binding reads the currency from PrefsStore
 * and formats the discount, both prices, the expiry and the coupon area. It restores each item's
 * expanded state from the model, so recycled rows stay consistent. Tapping the image or the
 * get-deal button writes the product id into PrefsStore first and then starts
 * ProductDetailsActivity.
 */
package app.deals

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import app.util.PrefsStore
import java.text.SimpleDateFormat
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ProList

class DealsAdapter(
    dataList: MutableList<ProList>,
    context: Context
) : RecyclerView.Adapter<DealsAdapter.DealViewHolder>() {

    /**
     * The init block replaces this with the list passed to the constructor, not a copy, so
     * addItems appends to the caller's own list object.
     */
    private var dealList: MutableList<ProList> = ArrayList()
    private val colors: IntArray
    private val context: Context

    init {
        this.dealList = dataList
        this.context = context

        this.colors = intArrayOf(
            Color.parseColor("#f89e3a"), Color.parseColor("#df5148"), Color.parseColor(
                "#87b952"
            )
        )
    }

    /**
     * Appends a page after the current items and announces only the inserted range, so existing
     * rows keep their positions: 10 items plus 5 new gives notifyItemRangeInserted(10, 5); an
     * empty page notifies a range of 0.
     */
    fun addItems(listItems: ArrayList<ProList>) {
        // Read before addAll, so it is the index of the first new item.
        val positionStart = dealList.size
        dealList.addAll(listItems)
        notifyItemRangeInserted(positionStart, listItems.size)

    }


    override fun getItemCount(): Int {
        return dealList.size
    }

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        holder.bind(dealList[position], context, position, colors)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_deals_items, parent, false)

        return DealViewHolder(
            view
        )
    }

    class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Rebuilt on every bind from the context passed in, then used by the click listeners set
         * during that bind.
         */
        lateinit var sessionManager: PrefsStore


        /**
         * Each view's text or visibility is set in both branches, because a recycled row still
         * carries whatever the previous item set.
         */
        fun bind(proList: ProList, context: Context, position: Int, colors: IntArray) {

            sessionManager = PrefsStore(context)

            itemView.findViewById<MyAppBold>(R.id.txt_deals_title).text = proList.productName

            // Only the exact string "0" hides the badge. Otherwise "%" is stripped, the rest is
            // parsed and rounded: "12.6%" becomes 12.6, then 13, then "13%" plus the off string.
            // Text that doesn't parse as a number throws NumberFormatException.
            if (proList.proPercentage == "0") {
                itemView.findViewById<MyAppBold>(R.id.txt_deals_offer).visibility = View.GONE
            } else {
                itemView.findViewById<MyAppBold>(R.id.txt_deals_offer).visibility = View.VISIBLE
                itemView.findViewById<MyAppBold>(R.id.txt_deals_offer).text =
                    Math.round(proList.proPercentage.replace("%", "").toDouble())
                        .toString() + "%" + context.getString(
                        R.string.off
                    )
            }

            // The view named actual_price shows sellPrice, and the view named offer_price shows
            // orgPrice, each after the stored currency and a space.
            itemView.findViewById<MyAppBold>(R.id.txt_product_actual_price1).text =
                "" + sessionManager.currency + " " + proList.sellPrice
            itemView.findViewById<MyAppBold>(R.id.txt_product_offer_price1).text =
                "" + sessionManager.currency + " " + proList.orgPrice

            // OR-ing the flag keeps the view's other paint flags, and setting it again on a
            // recycled row changes nothing.
            itemView.findViewById<MyAppBold>(R.id.txt_product_offer_price1).paintFlags =
                itemView.findViewById<MyAppBold>(R.id.txt_product_offer_price1).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // When the two prices are equal, the struck-through original price is hidden, so only
            // one price shows.
            if (proList.orgPrice == proList.sellPrice) {
                itemView.findViewById<MyAppBold>(R.id.txt_product_offer_price1).visibility =
                    View.GONE
            } else {
                itemView.findViewById<MyAppBold>(R.id.txt_product_offer_price1).visibility =
                    View.VISIBLE
            }

            // Picasso loads the image in the background and sets it on the ImageView when it
            // arrives.
            Picasso.with(context).load(proList.proImgPath)
                .into(itemView.findViewById<ImageView>(R.id.image_deals))

            itemView.findViewById<MyAppBold>(R.id.txt_category).text = proList.categoryName

            // Blank expiry strings are not parsed; they clear the valid-till text a recycled row had.
            if (!proList.deal_expire.isBlank())
                setValidTill(proList.deal_expire)
            else
                itemView.findViewById<MyApp>(R.id.valid_date).text = ""

            // The code text is set even when blank; the visibility block below decides whether it
            // shows.
            itemView.findViewById<MyAppBold>(R.id.lable_deals_qtsummer).text = proList.coupon_code

            // A non-blank coupon shows the coupon label and code and hides the get-deal button; a
            // blank one does the reverse.
            if (proList.coupon_code.isNotBlank()) {
                itemView.findViewById<MyApp>(R.id.lable_deals_coupon).visibility = View.VISIBLE
                itemView.findViewById<MyAppBold>(R.id.lable_deals_qtsummer).visibility =
                    View.VISIBLE
                itemView.findViewById<MyAppBold>(R.id.getdeals).visibility = View.GONE
            } else {
                itemView.findViewById<MyAppBold>(R.id.getdeals).visibility = View.VISIBLE
                itemView.findViewById<MyApp>(R.id.lable_deals_coupon).visibility = View.GONE
                itemView.findViewById<MyAppBold>(R.id.lable_deals_qtsummer).visibility = View.GONE


            }

            // fromHtml turns the HTML description into styled text, and toString keeps only its
            // plain characters.
            itemView.findViewById<MyApp>(R.id.txt_description).text =
                Html.fromHtml(proList.description).toString()
            // A recycled row shows this item's stored open state, not the previous item's.
            itemView.findViewById<MyApp>(R.id.txt_description).visibility =
                if (proList.isOpened) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.detail_arrow)
                .setImageResource(if (proList.isOpened) R.drawable.ic_arrow_up_black_24dp else R.drawable.ic_arrow)

            // The toggle writes isOpened back to the model, so the open state survives scrolling
            // and later rebinds.
            itemView.findViewById<LinearLayout>(R.id.lin_detailes).setOnClickListener {
                if (proList.isOpened) {
                    proList.isOpened = false
                    itemView.findViewById<MyApp>(R.id.txt_description).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.detail_arrow)
                        .setImageResource(R.drawable.ic_arrow)
                } else {
                    proList.isOpened = true
                    itemView.findViewById<MyApp>(R.id.txt_description).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.detail_arrow)
                        .setImageResource(R.drawable.ic_arrow_up_black_24dp)
                }
            }

            // Storing the id comes before startActivity in both listeners.
            itemView.findViewById<ImageView>(R.id.image_deals).setOnClickListener {
                sessionManager.productId = proList.productID.toString()
                context.startActivity(Intent(context, ProductDetailsActivity::class.java))
            }

            itemView.findViewById<MyAppBold>(R.id.getdeals).setOnClickListener {
                sessionManager.productId = proList.productID.toString()
                context.startActivity(Intent(context, ProductDetailsActivity::class.java))
            }
        }


        fun setValidTill(date: String) {

            // The input has to match "yyyy-MM-dd HH:mm:ss" (a 24-hour clock), or parse throws
            // ParseException. The output's hh is the 12-hour field, with an AM/PM marker.
            val sourceDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
            // Month name and AM/PM marker use the default locale; both formats use the default
            // time zone, so the clock time is not shifted.
            val displayFormat = SimpleDateFormat("dd MMM yyyy hh:mm aaa")

            itemView.findViewById<MyApp>(R.id.valid_date).text =
                "Valid till " + displayFormat.format(sourceDateTime)

        }

    }

}
