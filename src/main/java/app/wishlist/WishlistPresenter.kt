package app.wishlist

import app.base.MvpPresenter

/**
 * Loads the wish list, clears it and moves it to the cart; results go to WishlistView.
 */
interface WishlistPresenter : MvpPresenter<WishlistView> {
    fun moveWishlistToCart(token: String, deviceid: String, devicetype: String, userid: String)
    fun clearWishlist(token: String, type: String)
    fun loadWishlist(token: String)
}
