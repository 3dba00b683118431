package app.search

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class SearchPresenter:BasePresenter<SearchCallback>(),SearchView2 {
    override fun searchProducts(
        value: String?,
        device_type: String,
        authentication: String,
        offset: String,
        limit: String,
        search_key: String
    ) {
       // A null search value sends no request, so neither onProductsLoaded nor onError reaches the
       // view.
       value?.let {
           RetrofitClient.instance.getSearchSuggestions(
               it,
               device_type,
               authentication,
               offset,
               limit,
               search_key
           ).subscribe({ model ->
               view?.onProductsLoaded(model)

           }, ErrorHandler(view, true) { e, r, c ->
               view?.onError(e, r, c)

           })
       }

    }
}
