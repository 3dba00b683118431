/*
 * Sends the product screen's wishlist, cart, buy-now and detail requests through
 * RetrofitClient.api, then routes each outcome back to the attached ProductActionView. Every
 * method follows the same shape. It subscribes with an Action1 that passes the StatusModel to that
 * request's own view callback, and with an ErrorHandler whose lambda forwards failures to
 * view.onError. The view is read with a safe call at delivery time, so a result that arrives after
 * the view is gone is dropped.
 */
package app.product.adapters

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import rx.functions.Action1

class ProductActionPresenter:BasePresenter<ProductActionView>(), ProductActions {
    override fun removeFromWishlist(
        token: String,
        product_id: String,
        sizeId: String,
        type: String
    ) {
        // The view is looked up when the response arrives, not when the request is made, so
        // detaching in between means onWishlistRemoved never fires.
        RetrofitClient.api.removeUserWishlist(token, product_id, sizeId, type).subscribe(object : Action1<StatusModel> {
            override fun call(res: StatusModel) {
               view?.let { it.onWishlistRemoved(res) }
            }

        }, ErrorHandler(view, true, { throwable, apiError, isNetwork -> view?.onError(throwable, apiError, isNetwork) }))
    }

    override fun addToCart(
        Authorization: String,
        product_id: String,
        size_id: String,
        device_id: String,
        device_type: String,
        category_id: String,
        user_id: String,
        quantity: String
    ) {
        // All eight strings are forwarded unchanged, in the same order as the parameters,
        // including quantity as text.
        RetrofitClient.api.addToCart(Authorization,
            product_id, size_id, device_id, device_type, category_id, user_id, quantity).subscribe(object : Action1<StatusModel> {
            override fun call(res: StatusModel) {
                    view?.onCartUpdated(res)
            }

        }, ErrorHandler(view, true, { throwable, apiError, isNetwork -> view?.onError(throwable, apiError, isNetwork) }))
    }

    override fun loadProductDetails(
        Authorization: String,
        deviceId: String?,
        device_type: String,
        product_id: String,
        product_url: String
    ) {
        // With a null deviceId nothing is sent, and neither onProductDetailsLoaded nor onError
        // fires. Callers get no signal either way.
        deviceId?.let {
            // "it" is the non-null deviceId captured by let, so the API call always receives a
            // non-null device id.
            RetrofitClient.api.getProductDetails(Authorization, it, device_type, product_id, product_url).subscribe(object : Action1<StatusModel> {
                override fun call(res: StatusModel) {
                    view?.onProductDetailsLoaded(res)
                }

            }, ErrorHandler(view,true, { throwable, apiError, isNetwork -> view?.onError(throwable, apiError, isNetwork) }))
        }
    }

    override fun buyNow(
        product_id: String,
        size_id: String,
        device_id: String,
        device_type: String,
        category_id: String,
        user_id: String,
        authorization: String,
        quantity: String
    ) {
        // Here authorization sits seventh, between user_id and quantity, unlike addToCart where it
        // comes first. Positional arguments must follow this signature.
        RetrofitClient.api.buyNow(product_id, size_id, device_id, device_type, category_id, user_id, authorization, quantity).subscribe(object : Action1<StatusModel> {
            override fun call(res: StatusModel) {
                view?.onBuyNowDone(res)
            }

        }, ErrorHandler(view, true, { throwable, apiError, isNetwork -> view?.onError(throwable, apiError, isNetwork) }))
    }

    override fun addToWishlist(token: String, product_id: String, sizeId: String) {
        // There is no type argument, unlike removeFromWishlist.
        RetrofitClient.api.addToWishlist(token, product_id, sizeId).subscribe(object : Action1<StatusModel> {
            override fun call(res: StatusModel) {
                view?.onWishlistAdded(res)
            }

        }, ErrorHandler(view, true, { throwable, apiError, isNetwork -> view?.onError(throwable, apiError, isNetwork) }))
    }
}
