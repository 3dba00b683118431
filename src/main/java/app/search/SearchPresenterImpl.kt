/*
 * Runs a product search for the attached view through RetrofitClient's search-suggestions call.
 * The answer goes to onProductsLoaded, and failures pass through ErrorHandler, with errors shown,
 * before reaching onError.
 */
package app.search

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class SearchPresenterImpl:BasePresenter<SearchCallback>(),SearchPresenter {
    override fun searchProducts(
        deviceId: String?,
        device_type: String,
        authentication: String,
        offset: String,
        limit: String,
        search_key: String
    ) {
       // A null device id sends no request, so neither onProductsLoaded nor onError reaches the
       // view.
       deviceId?.let {
           // view is read when the answer or error arrives, so a view detached in the meantime
           // gets nothing.
           RetrofitClient.instance.getSearchSuggestions(
               it,
               device_type,
               authentication,
               offset,
               limit,
               search_key
           ).subscribe({ model ->
               view?.onProductsLoaded(model)

           }, ErrorHandler(view, true) { throwable, apiError, isNoInternet ->
               view?.onError(throwable, apiError, isNoInternet)

           })
       }

    }
}
