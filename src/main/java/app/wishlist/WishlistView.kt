package app.wishlist

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Presenter callbacks; error may be null, and forceRetry comes from ErrorHandler.
 */
interface WishlistView : MvpView {
    fun onShippingLoaded(model: StatusModel)
    fun onCartLoaded(model: StatusModel)
    fun onError(throwable: Throwable, error: ApiError?, forceRetry: Boolean)
    fun onDeviceRegistered(model: StatusModel)
}
