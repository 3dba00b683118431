package app.wishlist

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class WishlistPresenterImpl : BasePresenter<WishlistView>(),WishlistPresenter{

    override fun loadShippingOptions(token: String, deviceid: String, devicetype: String, userid: String) {
        // view is null-checked at response time, so results arriving after detach are dropped.
        RetrofitClient.moveWishlistToCart(token, deviceid, devicetype, userid).subscribe({
            view?.onShippingLoaded(it)
        }, ErrorHandler(view, true) { throwable, apiError, forceRetry ->
            view?.onError(throwable, apiError, forceRetry)
        })
    }

    override fun registerDevice(token: String, type: String) {
        // The two middle arguments are always sent as empty strings.
        RetrofitClient.removeUserWishlist(token, "", "", type).subscribe({
            view?.onDeviceRegistered(it)
        }, ErrorHandler(view, true) { throwable, apiError, forceRetry ->
            view?.onError(throwable, apiError, forceRetry)
        })
    }

    override fun loadCartDetails(Abstraction: String) {
        RetrofitClient.getWishlist(Abstraction).subscribe({
            view?.onCartLoaded(it)
        }, ErrorHandler(view, true) { throwable, apiError, forceRetry ->
            view?.onError(throwable, apiError, forceRetry)
        })
    }



}
