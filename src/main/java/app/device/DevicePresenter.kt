/*
 * Fetches the cart for a device token, device id and user id. The response or error goes to the
 * attached CartResponseView, and is dropped when no view is attached.
 */
package app.device

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class DevicePresenter:BasePresenter<CartResponseView>(),CartUpdateView{
    override fun loadCart(device_token: String, device_id: String, user_id: String) {
        RetrofitClient.instance.getCartList(device_token,device_id,user_id)
            .subscribe({ model ->
                view?.onCartResponse(model)

            }, ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                view?.onError(throwable, apiError, isNetworkError)

            })


    }

}
