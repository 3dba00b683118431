/*
 * Lists the products of one order in a RecyclerView, one layout_order_details_item row per
 * ProductInfo. Each row shows the image loaded by Picasso from pro_img_path and the product_name
 * text. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from dataList at
 * the same position. Nothing here changes the list.
 */
package app.orderdetails

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_order_details_item.view.*
import dalmelio.admin.example.tejinder.dalmelio.model.ProductInfo

class OrderDetailsAdapter(private val dataList: MutableList<ProductInfo>, val context: Context) :
    RecyclerView.Adapter<OrderDetailsAdapter.OrderDetailsViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: OrderDetailsViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailsViewHolder {
        // Inflated without attaching, so RecyclerView can add the row itself while the XML layout
        // params still apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_order_details_item, parent, false)
        return OrderDetailsViewHolder(view)
    }

    class OrderDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(product: ProductInfo, context: Context, position: Int) {

            // Picasso loads the image into image_orders asynchronously, and the name is set at
            // once.
            Picasso
                .with(context)
                .load(product.pro_img_path)
                .into(itemView.image_orders)

            itemView.txt_orders.text = product.product_name

        }

    }
}
