package i.a.a.a.a.e.addtocart

import app.base.MvpPresenter

/**
 * Presenter contract for the product-details request; results are delivered to [AddToCartListener].
 */
interface AddToCartView : MvpPresenter<AddToCartListener> {
    /**
     *  Sends the request and delivers the result to [AddToCartListener.onSuccess]
     */
    fun fetchProductDetails(token:String,deviceID :String?, deviceType:  String, productId:  String, productUrl: String
    )

}
