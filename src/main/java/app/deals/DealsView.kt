/*
 * Callbacks a deals screen implements to receive loaded filters, a page of deals or a request
 * error.
 */
package app.deals

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface DealsView : MvpView {

    fun onError(throwable: Throwable, apiError: ApiError?, isConnectionError: Boolean)
    fun onFiltersLoaded(statusModel: StatusModel?)
    fun onDealsLoaded(statusModel: StatusModel)

}
