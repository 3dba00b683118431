/*
 * Callbacks that ProductListPresenter uses to deliver a search result, or a failure with its
 * no-internet flag.
 */
package i.a.a.a.a.e.productlist

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface ProductListView : MvpView {
    fun onProductsLoaded(statusModel: StatusModel)

    fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean)
}
