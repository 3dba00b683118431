/*
 * Binds a list of ReviewList entries into review rows, each inflated from
 * layout_product_user_review_items. onBindViewHolder passes the single review at that position to
 * the holder. The holder fills in the name, date, message, rating and a one-letter avatar text,
 * using view ids from app.common.ViewIds.
 */
package app.product.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import com.production.qtsouq.R

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ReviewList

class ReviewAdapter(
    private val dataList: List<ReviewList>,
    private val context: Context
) : RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ReviewAdapter.ReviewViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.layout_product_user_review_items, parent, false)
        return ReviewViewHolder(view)
    }

    class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(review: ReviewList, context: Context, position: Int) {

            // The first character of the name becomes the avatar text, so the name must be
            // non-empty or get(0) throws. For example, a name starting with K shows K.
            val letter = review.name.get(0)

            itemView.findViewById<MyAppBold>(app.common.ViewIds.userreview_name).text = review.name
            itemView.findViewById<MyApp>(app.common.ViewIds.userreview_date).text=review.date_of_review
            itemView.findViewById<MyApp>(app.common.ViewIds.userreview_description).text=review.message
            itemView.findViewById<MyAppBold>(app.common.ViewIds.txt_userreview_profile).text= letter.toString()
            // RatingBar takes a Float, so the review's rating is converted; a rating of 4 becomes
            // 4.0f.
            itemView.findViewById<RatingBar>(app.common.ViewIds.userreview_rating).rating=review.rating.toFloat()
        }

        override fun onClick(view: View?) {
            if((adapterPosition == RecyclerView.NO_POSITION)) return
        }
    }
}
