/*
 * Callbacks the start presenter invokes: onStartDataLoaded and onDeviceRegistered on success, and
 * onError with an optional ApiError on failure.
 */
package app.home

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface StartView : MvpView {
    fun onStartDataLoaded(model: StatusModel)
    fun onDeviceRegistered(model: StatusModel)
    fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean)
}
