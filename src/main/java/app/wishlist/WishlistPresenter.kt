package app.wishlist

import app.base.MvpPresenter

/**
 * Loads shipping options and cart details and registers the device; results go to WishlistView.
 */
interface WishlistPresenter : MvpPresenter<WishlistView> {
    fun loadShippingOptions(token: String, deviceid: String, devicetype: String, userid: String)
    fun registerDevice(token: String, type: String)
    fun loadCartDetails(Abstraction: String)
}
