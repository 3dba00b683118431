package app.product.adapters

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface ProductActionView:MvpView {
    fun onWishlistUpdated(model: StatusModel)
    fun onCartUpdated(model: StatusModel)
    fun onShared(model: StatusModel)
    fun onQuantityUpdated(model: StatusModel)
    fun onProductRemoved(model: StatusModel)
    /**
     * isNetwork separates connectivity failures from other errors. apiError is nullable, so
     * handlers must cope without a parsed error.
     */
    fun onError(throwable:Throwable,apiError: ApiError?,isNetwork:Boolean)
}
