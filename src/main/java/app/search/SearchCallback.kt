/*
 * Callbacks a search screen implements to get a possibly null product model or an error.
 */
package app.search

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface SearchCallback:MvpView{
    fun onProductsLoaded(model: StatusModel?)
    fun onError(error: Throwable, apiError: ApiError?, isNoInternet: Boolean)

}
