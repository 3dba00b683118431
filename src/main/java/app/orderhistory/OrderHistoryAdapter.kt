/*
 * Shows a growing list of past orders and lets the user review each product. Each row shows the
 * image, the name, a status line and icon chosen from order_status, and the stored rating. Tapping
 * the row opens OrderDetailsActivity with the transaction_id. Tapping the write-review text opens
 * a dialog whose submit checks the text and rating, shows a progress dialog and sends the review
 * through RetrofitClient. The response handlers close that progress dialog and show a toast.
 */
package app.orderhistory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RatingBar
import android.widget.Toast
import app.network2.RetrofitClient
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_product_review.view.*
import kotlinx.android.synthetic.main.layout_order_history_items.view.*
import dalmelio.admin.example.tejinder.dalmelio.flow.order_details.OrderDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.model.OrderHistory
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class OrderHistoryAdapter(
    private val dataList: MutableList<OrderHistory>,
    private val context: Context
) :
    RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: OrderHistoryViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_order_history_items, parent, false)
        return OrderHistoryViewHolder(view)
    }

    /**
     * Appends a page and notifies only the inserted range, so rows already shown stay bound. For
     * example, with 10 items and 5 new ones, positions 10 to 14 are announced. count must be read
     * before addAll, or the range would start past the new items.
     */
    fun addItems(listItems: List<OrderHistory>) {
        val count = dataList.size
        dataList.addAll(listItems)
        notifyItemRangeInserted(count, listItems.size)
    }

    class OrderHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bind sets this before any listener exists, so the !! in the submit handler finds it set.
         */
        var session: PrefsStore? = null
        /**
         * Holds the context from the latest bind. The click handlers, the dialogs and the response
         * handlers all use it, and a 200 response casts it to Activity to finish it.
         */
        lateinit var mContext: Context
        lateinit var reviewDialog: AlertDialog
        /**
         * Set back to 0 when a review dialog opens and stays 0 until its rating bar is moved, and
         * submit refuses a 0 rating.
         */
        var rating: Float = 0.0f
        fun bind(order: OrderHistory, context: Context, position: Int) {
            session = PrefsStore(context)

            this.mContext = context
            Picasso
                .with(context)
                .load(order.pro_image_path)
                .into(itemView.order_history_item_image)

            itemView.order_history_item_name.text = order.pro_title
            // order_status is matched by exact string. "Delivered" shows the delivery-on text with
            // the date. "Cancelled" shows the status itself with the cancelled icon. Any other
            // value, a different letter case included, shows the delivery-by text with the date
            // and the approve icon.
            if(order.order_status == "Delivered"){
                itemView.txt_order_status.text = context.getString(R.string.txt_delivry_on)+" "+order.delivery_date
                itemView.order_item_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.order_approve_background))
            }
            else if(order.order_status == "Cancelled"){
                itemView.txt_order_status.text = order.order_status
                itemView.order_item_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.order_cancelled_background))
            }
            else{
                itemView.order_item_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.order_approve_background))
                itemView.txt_order_status.text =
                    context.getString(R.string.txt_delivery_by)+" "+order.delivery_date
            }
            itemView.order_history_rating.rating=order.prod_rating.toFloat()
            // The click listeners are replaced on every bind, so a recycled row acts on the order
            // it currently shows.
            itemView.relative_order_first.setOnClickListener {
                var intent = Intent(this.mContext,OrderDetailsActivity::class.java)
                intent.putExtra("transaction_id",order.transaction_id)
                this.mContext.startActivity(intent)
            }
            // A new review dialog is built on each tap. It is kept in reviewDialog so the
            // submit handler can dismiss it.
            itemView.txt_write_review_order.setOnClickListener {
                val inflater = LayoutInflater.from(this.mContext)
                val popupDialog = inflater.inflate(R.layout.activity_product_review, null)
                val alertDialogBuilder = AlertDialog.Builder(this.mContext)

                alertDialogBuilder.setView(popupDialog)

                this.reviewDialog = alertDialogBuilder.create()
                this.reviewDialog.setCancelable(false)
                this.reviewDialog.setCanceledOnTouchOutside(true)
                // Requested before show, because a window feature cannot be requested once the
                // dialog's content is set.
                this.reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val ratingbar = popupDialog.ratingbar
                // Each new dialog starts unrated, like its rating bar.
                rating = 0.0f
                // fromUser is not checked, so any change to the bar updates the holder's rating
                // that submit reads.
                ratingbar.onRatingBarChangeListener =
                    RatingBar.OnRatingBarChangeListener { ratingBar, newRating, fromUser ->
                        rating = newRating
                    }
                popupDialog.txt_review_submit.setOnClickListener(View.OnClickListener {
                    // The checks run in order: empty text first, then a zero rating. Text of only
                    // spaces is not empty, so it passes.
                    if (TextUtils.isEmpty(popupDialog.et_user_review.text.toString())) {
                        Toast.makeText(
                            this.mContext,
                            this.mContext.getString(R.string.er_user_review),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (rating == 0.0f) {
                        Toast.makeText(
                            this.mContext,
                            this.mContext.getString(R.string.e_rating),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // This progress dialog is dismissed in handleReviewResponse or handleError.
                        DialogHolder.showProgress(context, true)
                        // The rating goes out as Float text, so 4 stars are sent as "4.0". The
                        // token is read from the stored session.
                        submitReview(
                            session!!.userToken.toString(),
                            rating.toString(),
                            popupDialog.et_user_review.text.toString(),
                            order.prod_id
                        )
                        // Closes the review dialog right away, without waiting for the response.
                        reviewDialog.dismiss()
                    }
                })
                alertDialogBuilder.setCancelable(true)
                // This overrides the earlier setCancelable(false), so the shown dialog closes on
                // back as well as on an outside touch.
                this.reviewDialog.setCancelable(true)
                this.reviewDialog.show()


            }

        }

        /**
         * No scheduler is set here, so the thread that runs the handlers depends on the observable
         * that RetrofitClient returns.
         */
        private fun submitReview(token: String, rating: String, message: String, productId: String) {
            try {

                val reviewObservable = RetrofitClient.instance.submitReview(
                    token,
                    rating,
                    message, productId
                )
                // The result arrives in handleReviewResponse on success, or in handleError on failure.
                reviewObservable.subscribe(this::handleReviewResponse, this::handleError)

            } catch (e: Exception) {
                // Only exceptions thrown while building or subscribing reach this catch. Errors
                // delivered later go to handleError.
                e.printStackTrace()
            }

        }

        /**
         * Both branches close the shared progress dialog and toast status_Response.message. Only
         * status 200 also finishes the Activity behind mContext, so a response such as 400 just
         * shows its message.
         */
        private fun handleReviewResponse(response: StatusModel) {
            DialogHolder.progressDialog.dismiss()
            if (response.status == 200) {
                val resp = response.status_Response
                Toast.makeText(mContext, resp.message, Toast.LENGTH_SHORT).show()
                (this.mContext as Activity).finish()
            } else {
                val resp = response.status_Response
                Toast.makeText(
                    mContext, resp.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        private fun handleError(error: Throwable) {
            DialogHolder.progressDialog.dismiss()
            // The message follows an "Error " prefix. A null localizedMessage prints as "Error
            // null".
            Toast.makeText(mContext, "Error " + error.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

}
