/*
 * Receives the shipping-address result, which may be null, or its request's failure.
 */
package i.a.a.a.a.e.address

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface AddressCallback : MvpView{
    fun onAddressesLoaded(statusModel: StatusModel?)
    fun onError(t: Throwable, error: ApiError?, isNetworkError: Boolean)
}
