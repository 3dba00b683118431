/*
 * Shows wishlist entries in a RecyclerView, one row per itemsDetails, and binds the image, title,
 * sold-out label, cart button, color swatch and size from each item's first price_details entry.
 * The delete button sends removeFromWishlist; its result goes to handleResponse, which refreshes
 * the host WishListActivity. The cart button sends addToCart; on status 200, handleCartResponse
 * stores the cart count and removes the same entry from the wishlist, and handleRemoveResponse
 * then refreshes the list. Each click shows a progress dialog that the response and error handlers
 * dismiss.
 */
package app.wishlist

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.layout_wishlist_items.view.*

import app.network2.RetrofitClient
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore

import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.wish_list.WishListActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.itemsDetails

/**
 * dataList is only read by position and never changed here; context is handed to every bind and
 * must be a WishListActivity for the refresh casts to succeed.
 */
class WishlistAdapter(private val dataList: List<itemsDetails>, private val context: Context) : RecyclerView.Adapter<WishlistAdapter.ItemViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: WishlistAdapter.ItemViewHolder, position: Int) {
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishlistAdapter.ItemViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_wishlist_items, parent, false)
        return ItemViewHolder(view)
    }


    class ItemViewHolder : RecyclerView.ViewHolder {

        constructor(view: View) : super(view) {}

        /**
         * A new PrefsStore is created on every bind, so it is set before any click handler on this
         * row can run.
         */
        var prefsStore: PrefsStore? = null
        /**
         * Set by the cart click and read later by handleCartResponse, so the entry that was added
         * to the cart is the one removed from the wishlist.
         */
        lateinit var wishlistId: String
        lateinit var mContext: Context
        fun bind(item: itemsDetails, context: Context, position: Int) {
            prefsStore = PrefsStore(context)
            mContext = context

            Picasso.with(context).load(item.product_image).into(itemView.wishlist_item_image)
            itemView.txt_wishlist_item_name.text = item.product_title
            // is_soldout is compared as the string "1", while is_cart and is_size_option are
            // compared as the integer 1.
            if (item.is_soldout == "1") {
                itemView.txt_soldout_wishlist.visibility = View.VISIBLE
            } else {
                itemView.txt_soldout_wishlist.visibility = View.GONE
            }
            // Only the first price_details entry is consulted; an empty list makes this index
            // throw during bind.
            if (item.price_details[0].is_cart == 1) {
                itemView.wishlist_item_cart.visibility = View.GONE
            } else {
                itemView.wishlist_item_cart.visibility = View.VISIBLE
            }
            // Listeners are reassigned on every bind, so a recycled holder's handlers capture the
            // item now shown rather than the one shown before.
            itemView.wishlist_item_delete.setOnClickListener {
                // The progress dialog is dismissed in handleResponse or handleError; a null
                // wishlist_id throws before any request is sent.
                DialogHolder.showProgress(context, true)
                removeItem(item.wishlist_id!!)

            }
            itemView.wishlist_item_cart.setOnClickListener {
                wishlistId = item.wishlist_id!!
                DialogHolder.showProgress(context, true)
                // The size id is converted to text for the request; for example, size_id 5 is sent
                // as "5".
                addToCart(item.product_id!!, item.pro_cat_id!!, item.price_details!![0].size_id.toString())
            }
            itemView.txt_wishlist_item_name.setOnClickListener {
                val intent = Intent(mContext, ProductDetailsActivity::class.java)
                // The product id reaches ProductDetailsActivity through PrefsStore rather than an
                // intent extra, so it is stored before startActivity.
                prefsStore!!.productId = item.product_id.toString()
                mContext.startActivity(intent)

            }
            itemView.wishlist_item_image.setOnClickListener {
                val intent = Intent(mContext, ProductDetailsActivity::class.java)
                prefsStore!!.productId = item.product_id.toString()
                mContext.startActivity(intent)
            }

            if (item.price_details!![0].is_color == "Yes") {
                itemView.relative_color_bg_wishlist.visibility = View.VISIBLE
                // color_code is expected as hex digits without the '#'; for example, "FF0000"
                // becomes "#FF0000". Color.parseColor throws IllegalArgumentException on text it
                // cannot parse.
                itemView.txt_product_color_wishlist.setBackgroundColor(Color.parseColor("#" + item.price_details!!.get(0).color_code))
            } else {
                itemView.relative_color_bg_wishlist.visibility = View.GONE
            }


            if (item.is_size_option == 1) {
                itemView.txt_product_size_wishlist.text = item.price_details!![0].size_name
                itemView.txt_product_size_wishlist.visibility = View.VISIBLE
            } else {
                itemView.txt_product_size_wishlist.visibility = View.GONE
            }
        }

        private fun handleCartResponse(model: StatusModel) {
            // The dialog is dismissed before the status is checked, so it closes on success and on
            // failure alike.
            DialogHolder.progressDialog.dismiss()
            if (model.status == 200) {
                prefsStore!!.cartCount = model.status_Response.cartCount
                Toast.makeText(mContext, model.status_Response.message, Toast.LENGTH_SHORT).show()
                // Once added to the cart, the item is removed from the wishlist
                try {
                    // The dialog is already closed at this point, so handleRemoveResponse does not
                    // dismiss it; a failure of this second request still goes to handleError.
                    RetrofitClient.removeFromWishlist(
                            prefsStore!!.userToken.toString(),
                            wishlistId
                    ).subscribe(::handleRemoveResponse, ::handleError)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }


            } else {
                Toast.makeText(mContext, model.status_Response.message, Toast.LENGTH_SHORT).show()
            }

        }

        /**
         * Shared by the delete, add-to-cart and follow-up removal requests as their error handler.
         */
        private fun handleError(throwable: Throwable) {
            DialogHolder.progressDialog.dismiss()
            Toast.makeText(mContext, "Error " + throwable.localizedMessage, Toast.LENGTH_SHORT).show()
        }

        /**
         * A status other than 200 is ignored here, with no toast and no refresh.
         */
        private fun handleRemoveResponse(model: StatusModel) {
            if (model.status == 200) {
              (mContext as WishListActivity).fetchWishList()
            }
        }

        /**
         * Result handler for the delete button; on status 200 the host activity reloads the list,
         * so the removed row disappears.
         */
        private fun handleResponse(model: StatusModel) {
            DialogHolder.progressDialog.dismiss()
            if (model.status == 200) {
                Toast.makeText(mContext, model.status_Response.message, Toast.LENGTH_SHORT).show()
                (mContext as WishListActivity).fetchWishList()
            } else {
                Toast.makeText(mContext, model.status_Response.message, Toast.LENGTH_SHORT).show()

            }
        }

        private fun removeItem(wishlistId: String) {
            // The catch only covers exceptions thrown while the call is made; failures emitted by
            // the request go to handleError.
            try {
                RetrofitClient.removeFromWishlist(
                        prefsStore!!.userToken.toString(),
                        wishlistId
                ).subscribe(::handleResponse, ::handleError)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }


        private fun addToCart(productId: String, proCatId: String, activeSizeId: String) {
            try {
                // Arguments are passed in this order: user token, product id, size id, device id,
                // app version, category id and user id.
                RetrofitClient.addToCart(
                        prefsStore!!.userToken.toString(),
                        productId,
                        activeSizeId,
                        prefsStore!!.deviceId.toString(),
                        AppConfig.getAppVersion(),
                        proCatId,
                        prefsStore!!.userId.toString(),
                        "1"
                ).subscribe(::handleCartResponse, ::handleError)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }


    }
}
