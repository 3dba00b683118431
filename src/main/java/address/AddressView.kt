/*
 * Callbacks AddressPresenterImpl uses to deliver results. Each request has a success callback that
 * carries the StatusModel. onError reports failed adds, and onUpdateError reports every other
 * failure.
 */
package address

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface AddressView : MvpView {
    fun onAddressUpdated(statusModel: StatusModel?)

    fun onError(thr: Throwable, apiError: ApiError?, isConnectivityError: Boolean)
    fun onUpdateError(thr: Throwable, apiError: ApiError?, isConnectivityError: Boolean)
    fun onAddressAdded(statusModel: StatusModel?)
    fun onStatesLoaded(statusModel: StatusModel?)
    fun onAreasLoaded(statusModel: StatusModel?)
}
