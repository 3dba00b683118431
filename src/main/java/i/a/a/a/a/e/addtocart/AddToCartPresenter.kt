package i.a.a.a.a.e.addtocart

import app.base.BasePresenter
import app.network.ApiError
import app.network.ErrorHandler
import app.network2.RetrofitClient
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Implements interaction logic with the [AddToCartListener]. It makes the
 * api call and passes the response back to the listener.
 */
class AddToCartPresenter : BasePresenter<AddToCartListener>(), AddToCartView {

    override fun fetchProductDetails(token: String, deviceID :String?, deviceType : String, productId: String, productUrl: String) {
        // With a null deviceID nothing is sent and neither listener callback fires.
        if (deviceID != null)
        {
            // Safe calls on view drop the result if the view is null when it arrives.
            RetrofitClient.getProductDetails(token, deviceID, deviceType, productId,productUrl).subscribe(
                {statusModel: StatusModel -> view?.onSuccess(statusModel) },
                ErrorHandler(view, true, { throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean ->
                    view?.onError(throwable, apiError, isNetworkError)
                }))
        }

    }
}
