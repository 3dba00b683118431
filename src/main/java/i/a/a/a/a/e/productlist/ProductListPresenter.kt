/*
 * Runs a product search with the caller's paging, filter and sort values, all passed as strings.
 * The StatusModel goes to onProductsLoaded and failures go to onError through ErrorHandler, and
 * results are dropped when no view is attached.
 */
package i.a.a.a.a.e.productlist

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class ProductListPresenter() : BasePresenter<ProductListView>(), ProductListMvpPresenter {

    override fun loadProducts(device_id: String, offset: String, limit: String, category_id: String, category_type: String, search_key: String, type: String, user_id: String, authourization: String, discount: String, price: String, sort_by: String, brand: String, store_id: String, cat_id: String, more: String) {
        // Arguments are positional and forwarded unchanged, so reordering them here would send
        // values under the wrong parameters.
        RetrofitClient.instance
                .searchProducts(device_id, offset, limit, category_id,
                        category_type, search_key, type, user_id,
                        authourization, discount, price, sort_by,
                        brand, store_id, cat_id, more)
                .subscribe({ statusModel ->
                    view?.onProductsLoaded(statusModel)
                }, ErrorHandler(view, true) { throwable, apiError, noInternet ->
                    view?.onError(throwable, apiError, noInternet)
                })
    }

}
