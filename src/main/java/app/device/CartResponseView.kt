/*
 * Callbacks for the cart request: onCartResponse receives the StatusModel, onError the failure
 * details.
 */
package app.device

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface CartResponseView : MvpView{
    fun onCartResponse(model: StatusModel)
    fun onError(e: Throwable, apiError: ApiError?, isNetworkError: Boolean)
    
}
