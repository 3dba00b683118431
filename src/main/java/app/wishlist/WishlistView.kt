package app.wishlist

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Presenter callbacks; error may be null, and noInternet comes from ErrorHandler.
 */
interface WishlistView : MvpView {
    fun onMovedToCart(model: StatusModel)
    fun onWishlistLoaded(model: StatusModel)
    fun onError(throwable: Throwable, error: ApiError?, noInternet: Boolean)
    fun onWishlistCleared(model: StatusModel)
}
