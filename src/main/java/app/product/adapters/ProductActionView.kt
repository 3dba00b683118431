/*
 * Callbacks that the product action presenter reports to. There is one success method per request,
 * each given the parsed StatusModel, plus a shared onError for failures from any request.
 */
package app.product.adapters

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface ProductActionView:MvpView {
    fun onWishlistRemoved(model: StatusModel)
    fun onCartUpdated(model: StatusModel)
    fun onProductDetailsLoaded(model: StatusModel)
    fun onBuyNowDone(model: StatusModel)
    fun onWishlistAdded(model: StatusModel)
    fun onError(throwable:Throwable,apiError: ApiError?,isNetwork:Boolean)
}
