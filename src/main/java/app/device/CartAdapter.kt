/*
 * Renders each cart entry as a row and lets the user change its quantity or remove it through
 * server calls. The adapter hands each holder its entry, an extra amount string and two total
 * TextViews owned by the screen. The holder fills its views, keeps the entry's ids and quantity in
 * fields, and wires click listeners. Plus and minus change the local quantity, show a progress
 * dialog and send updateCartQuantity; the response handlers dismiss that dialog and rewrite the
 * shared totals. Delete sends removeFromCart and, on a "200" status, asks the hosting CartActivity
 * to reload, so the context must be that activity.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.common.ViewIds
import app.network2.RetrofitClient
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import dalmelio.admin.example.tejinder.dalmelio.flow.cart.CartActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * The two TextViews are shared by every row, so an update from any row rewrites both totals;
 * amount is added to the server total to give the order total.
 */
class CartAdapter(val dataList : List<ProductList>, val context: Context, private var amount : String , val txt_total: TextView, val txt_order_total: TextView) : RecyclerView.Adapter<CartAdapter.CartViewHolder>()  {

    override fun getItemCount(): Int {
        return dataList.size
    }
    /**
     * notifyDataSetChanged rebinds all visible rows, so each holder picks up the new amount on its
     * next bind.
     */
    fun setAmount ( amount : String)
    {
        this.amount = amount
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        holder.bind(dataList[holder.adapterPosition],context,position,amount,txt_total,txt_order_total)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cart_list, parent, false )
        return CartViewHolder(view)
    }

    /**
     * Fields hold what the last bind set; update and delete read productId, sizeId, catId and
     * quantity from here, so a recycled holder acts on the entry it was last bound to.
     */
    class CartViewHolder(view : View) : RecyclerView.ViewHolder (view)
    {
        private var amount = ""
        /**
         * Working count: seeded from item.quantity on each bind, changed by plus or minus before
         * the request is sent, and reset from cartItem on error.
         */
        private var quantity = 0
        private lateinit var cartItem : ProductList
        private  lateinit var productId : String
        private  lateinit var sizeId : String
        private  lateinit var catId : String
        private  lateinit var mContext : Context
        private  var helper : PrefsStore? = null
        private  var totalText : TextView? = null
        private  var orderTotalText : TextView? = null
        fun bind(item  : ProductList , context: Context,position : Int,amount :String,txt_total : TextView, txt_order_total: TextView)
        {
            mContext = context
            this.amount = amount
            totalText = txt_total
            cartItem = item
            orderTotalText = txt_order_total
            // A fresh PrefsStore per bind supplies the currency, token, device id and user id used
            // below and in the requests.
            helper  = PrefsStore(context)
            Picasso.with(context)
                .load(item.image_url)
                .into(itemView.findViewById<AppCompatImageView>(ViewIds.img_cart))
            // Only "1" shows the delivery note row; every other value hides it.
            if (item.pro_availablity == "1")
            {
                itemView.findViewById<RelativeLayout>(ViewIds.note).visibility = View.VISIBLE
                itemView.findViewById<MyAppBold>(ViewIds.txt_cart_delivery_note).text = item.complete_delivery_note
            } else
            {
                itemView.findViewById<RelativeLayout>(ViewIds.note).visibility = View.GONE
            }
            itemView.findViewById<MyAppBold>(ViewIds.txt_cart_title).text = "${item.product_title} - ${item.regionName}"
            itemView.findViewById<MyAppBold>(ViewIds.txt_cart_discount_price).text =  "${helper!!.getCurrency()} ${item.discount_price}"
            itemView.findViewById<MyApp>(ViewIds.txt_cart_original_price).text = "${helper!!.getCurrency()} ${item.original_price}"
            // OR keeps the view's existing paint flags and adds strike-through; it is set on each
            // bind even when the view ends up hidden.
            itemView.findViewById<MyApp>(ViewIds.txt_cart_original_price).paintFlags = itemView.findViewById<MyApp>(ViewIds.txt_cart_original_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // Compares the raw strings, so "10" and "10.0" count as different and the offer stays
            // visible.
            if(item.discount_price == item.original_price)
            {
                itemView.findViewById<MyApp>(ViewIds.txt_cart_original_price).visibility = View.GONE
                itemView.findViewById<MyAppBold>(ViewIds.txt_cart_offer).visibility = View.GONE
            }
            else
            {
                itemView.findViewById<MyApp>(ViewIds.txt_cart_original_price).visibility = View.VISIBLE
                itemView.findViewById<MyAppBold>(ViewIds.txt_cart_offer).visibility = View.VISIBLE
            }
            // Text is set even when the offer view was just hidden.
            itemView.findViewById<MyAppBold>(ViewIds.txt_cart_offer).text =
                context.getString(R.string.txt_model_tag) + " ${helper!!.getCurrency()} ${item.savings} (${item.save_percentage})"
            itemView.findViewById<MyAppBold>(ViewIds.txt_cart_quant).text = item.quantity
            sizeId = item.size_id
            catId = item.category_id
            // item.quantity must be an integer string here, since toInt seeds the counter the
            // buttons change.
            this.quantity = item.quantity.toInt()
            productId = item.product_id
            if(item.is_soldout == "1")
            {
                itemView.findViewById<MyAppBold>(ViewIds.txt_soldout).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<MyAppBold>(ViewIds.txt_soldout).visibility = View.GONE
            }
            // Check if product color is null
            if (item.pro_color_code == "null")
            {
                // Only the literal text "null" hides the color row; any other value shows it with
                // product_color.
                itemView.findViewById<RelativeLayout>(ViewIds.relative_color_bg).visibility = View.GONE
            }
            else
            {
                itemView.findViewById<RelativeLayout>(ViewIds.relative_color_bg).visibility = View.VISIBLE
                itemView.findViewById<MyAppBold>(ViewIds.txt_product_color).text = item.product_color
            }
            // The literal "None" hides the size label; anything else is shown as is.
            if (item.size_name != "None")
            {
                itemView.findViewById<MyAppBold>(ViewIds.txt_product_size).visibility = View.VISIBLE
                itemView.findViewById<MyAppBold>(ViewIds.txt_product_size).text = item.size_name
            }
            else
            {
                itemView.findViewById<MyAppBold>(ViewIds.txt_product_size).visibility = View.GONE
            }

            itemView.findViewById<ImageView>(ViewIds.img_cart_plus)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        
                        // Upper bound is available_stock: with quantity 3 and stock 3 the toast
                        // appears and no request is sent; with quantity 2 the count becomes 3
                        // before update() sends it.
                        if (getQuantity() < item.available_stock.toInt()) {
                            setQuantity(getQuantity() + 1)
                            DialogHolder.showProgressDialog(context, true)
                            update()

                        } else  {

                            Toast.makeText(context, context.getString(R.string.e_qty_first)+" "+item.available_stock+" "+context.getString(R.string.e_qty_last), Toast.LENGTH_SHORT).show()

                        }
                    }

                })
            itemView.findViewById<ImageView>(ViewIds.img_cart_minus)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        // Lower bound is 1: at 1 the tap does nothing and shows no message, so
                        // removing an entry is only possible through delete.
                        if (getQuantity() > 1) {
                            setQuantity(getQuantity() - 1)
                            DialogHolder.showProgressDialog(context, true)
                            update()

                        }
                    }

                })
            itemView.findViewById<AppCompatImageView>(ViewIds.img_cart)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The product id travels through PrefsStore, not the Intent, which carries
                        // no extras.
                        getHelper()!!.productId = item.product_id
                        context.startActivity(Intent(context, ProductDetailsActivity::class.java))
                    }
                })

            itemView.findViewById<MyAppBold>(ViewIds.txt_cart_title)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        getHelper()!!.productId = item.product_id
                        context.startActivity(Intent(context, ProductDetailsActivity::class.java))
                    }
                })
            itemView.findViewById<RelativeLayout>(ViewIds.rel_cart_delete)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                       
                        // Dialog opened here is dismissed by handleDeleteResponse or handleError.
                        DialogHolder.showProgressDialog(context, true)
                        delete()
                    }
                })
        }
        private fun delete()
        {
            // Uses productId and sizeId from the latest bind, not the clicked item captured by the
            // listener.
            RetrofitClient.removeFromCart(helper!!.getUserToken().toString(),productId ,sizeId,
                helper!!.getDeviceId().toString()
                ,AppConfig.getAppVersion(),helper!!.getUserId().toString()
            )
                .subscribe(this::handleDeleteResponse, this::handleError)
        }
        
        private fun update()
        {
            // Sends the quantity already changed by the click, as a string.
            RetrofitClient.updateCartQuantity(helper!!.getUserToken().toString(),
                productId,sizeId,helper!!.getDeviceId().toString(),AppConfig.getAppVersion(),catId,helper!!.getUserId().toString(),quantity.toString())
                .subscribe(this::handleResponse, this::handleError)
        }
        private fun handleError(it:Throwable)
        {
            // Dismisses the dialog shown by the click, and the row keeps the quantity the server
            // last confirmed.
            DialogHolder.getProgressDialog().dismiss()
            // Example: plus raised 2 to 3, the request fails, and quantity returns to 2 from
            // cartItem.
            quantity = cartItem.quantity.toInt()
            Toast.makeText(mContext,"Error "+it.getLocalizedMessage(),Toast.LENGTH_SHORT).show()

        }
        private fun handleDeleteResponse(it : StatusModel)
        {
            DialogHolder.getProgressDialog().dismiss()
            // Status is compared as text, so only a value whose string form is exactly "200"
            // counts as success.
            if (it.status.toString()=="200")
            {
                Toast.makeText(mContext,it.status_Response.message,Toast.LENGTH_SHORT).show()
                // Stores the server cart count, then reloads through CartActivity; the cast throws
                // if the context is any other class.
                helper!!.setCartCount(it.status_Response.cartCount)

                (mContext as CartActivity).loadCart()
            }
            else{
                Toast.makeText(mContext,it.status_Response.message,Toast.LENGTH_SHORT).show()
            }
        }
        
        private fun handleResponse(it : StatusModel)
        {
            DialogHolder.getProgressDialog().dismiss()
            // On success only cartItem takes the server cartQty. The holder's own quantity keeps
            // its local value until the next bind.
            if (it.status.toString()=="200")
            {
                Toast.makeText(mContext,it.status_Response.message,Toast.LENGTH_SHORT).show()
                // Displayed quantity comes from the server's cartQty, not from the local count.
                itemView.findViewById<MyAppBold>(ViewIds.txt_cart_quant).text = it.status_Response.cartQty
                cartItem.quantity = it.status_Response.cartQty

                // A literal "0" is appended after totalAmount: "12.5" shows as "12.50" after the
                // currency.
                totalText!!.setText("${helper!!.getCurrency()}" +" ${it.status_Response.totalAmount}"+"0")

                // Both amount and totalAmount must parse as Double; e.g. amount "2.0" plus "12.5"
                // gives 14.5, shown as "14.50".
                orderTotalText!!.setText("${helper!!.getCurrency()}" +" ${amount.toDouble()+it.status_Response.totalAmount.toDouble()}"+"0")

                (mContext as CartActivity).resetCouponState()

            }
            else{
                Toast.makeText(mContext,it.status_Response.message,Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Read by the plus and minus listeners when checking the bounds.
         */
        fun getQuantity(): Int {
            return quantity
        }

        fun setQuantity(quantity: Int) {
            this.quantity = quantity
        }
        /**
         * Gives the click listeners the PrefsStore set in the latest bind.
         */
        fun getHelper(): PrefsStore? {
            return helper
        }
        
    }
    
}
