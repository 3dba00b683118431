/*
 * Declares the product requests that a presenter bound to ProductActionView must support: wishlist
 * add and remove, add to cart, buy now and loading product details. Every parameter is a String,
 * quantities included, and only deviceId is nullable.
 */
package app.product.adapters

import app.base.MvpPresenter

interface ProductActions:MvpPresenter<ProductActionView> {
    fun removeFromWishlist(token:String,
                           product_id:String,
                           sizeId:String,
                           type:String)
    fun addToCart(Authorization: String,
                  product_id:String,
                  size_id:String,
                  device_id:String,
                  device_type:String,
                  category_id:String,
                  user_id:String,
                  quantity:String)
    /**
     * deviceId is nullable. ProductActionPresenter sends no request when it is null.
     */
    fun loadProductDetails(Authorization: String,
                           deviceId:String?,
                           device_type:String,
                           product_id:String,
                           product_url:String)
    /**
     * authorization is the seventh parameter here but the first in addToCart, so callers passing
     * arguments by position must follow each signature separately.
     */
    fun buyNow(product_id:String,
               size_id:String,
               device_id:String,
               device_type:String,
               category_id:String,
               user_id:String,
               authorization:String,
               quantity:String)
    fun addToWishlist(token:String,
                      product_id:String,
                      sizeId:String)
}
