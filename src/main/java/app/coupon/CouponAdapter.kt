/*
 * Shows a list of coupons in a RecyclerView. onCreateViewHolder inflates one coupon row per
 * holder, and onBindViewHolder passes the item at that position to the holder's bind. bind writes
 * four fields of the coupon into four MyAppBold text views. The adapter only reads dataList and
 * never changes it, so the row count is simply its size.
 */
package app.coupon

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.CouponList

class CouponAdapter(
    val dataList: List<CouponList>,
    val context: Context
) : RecyclerView.Adapter<CouponAdapter.CouponViewHolder>() {

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each call looks up all four views by id and overwrites their text, so a recycled row
         * shows no leftover values; context and position are accepted but not read.
         */
        fun bind(coupon: CouponList, context: Context, position: Int) {
            itemView.findViewById<MyAppBold>(R.id.txt_coupons_offer).apply {
                text = coupon.discount
            }
            
            itemView.findViewById<MyAppBold>(R.id.txt_coupons_name).apply {
                text = coupon.couponTitle
            }
            
            itemView.findViewById<MyAppBold>(R.id.txt_coupons_code).apply {
                text = coupon.couponCode
            }
            
            itemView.findViewById<MyAppBold>(R.id.txt_coupons_note).apply {
                text = coupon.couponTerms
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_coupon_list_items,
            parent,
            false
        )
        return CouponViewHolder(view)
    }
}
