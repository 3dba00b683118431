package i.a.a.a.a.e.addtocart

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Passes specific callbacks to the View based on the response received from the API call. Called from [AddToCartPresenter]
 */
interface AddToCartListener : MvpView{
    /**
     * Receives the StatusModel from the product-details request when it succeeds.
     */
    fun onSuccess(statusModel: StatusModel)
    /**
     * isNetworkError is passed on unchanged from the ErrorHandler callback.
     */
    fun onError(e: Throwable, apiError: ApiError?, isNetworkError: Boolean)

}
