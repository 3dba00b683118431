/*
 * Implements the wishlist presenter by sending one RetrofitClient request per method and passing
 * each successful result to the matching WishlistView callback. Failures are routed through an
 * ErrorHandler to onError. The view is read with a safe call, so a result is dropped if no view is
 * set when it arrives.
 */
package app.wishlist

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class WishlistPresenterImpl : BasePresenter<WishlistView>(),WishlistPresenter{

    override fun moveWishlistToCart(token: String, deviceid: String, devicetype: String, userid: String) {
        RetrofitClient.moveWishlistToCart(token, deviceid, devicetype, userid).subscribe({
            view?.onMovedToCart(it)
        }, ErrorHandler(view, true) { throwable, apiError, noInternet ->
            view?.onError(throwable, apiError, noInternet)
        })
    }

    override fun clearWishlist(token: String, type: String) {
        // Only the token and type come from the caller; the two middle arguments are fixed.
        RetrofitClient.removeUserWishlist(token, "", "", type).subscribe({
            view?.onWishlistCleared(it)
        }, ErrorHandler(view, true) { throwable, apiError, noInternet ->
            view?.onError(throwable, apiError, noInternet)
        })
    }

    /**
     * Success passes the response unchanged to onWishlistLoaded; this class does not cache it.
     */
    override fun loadWishlist(token: String) {
        RetrofitClient.getWishlist(token).subscribe({
            view?.onWishlistLoaded(it)
        }, ErrorHandler(view, true) { throwable, apiError, noInternet ->
            view?.onError(throwable, apiError, noInternet)
        })
    }



}
