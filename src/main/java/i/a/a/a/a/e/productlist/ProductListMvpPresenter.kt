/*
 * Declares the product list's single presenter call, which takes sixteen strings in the same order
 * as the product-list fields of RetrofitClient's searchProducts, except device_type.
 */
package i.a.a.a.a.e.productlist

import app.base.MvpPresenter

interface ProductListMvpPresenter : MvpPresenter<ProductListView> {
    fun loadProducts(device_id: String, offset: String, limit: String, category_id: String, category_type: String, search_key: String, type: String, user_id: String, authourization: String, discount: String, price: String, sort_by: String, brand: String, store_id: String, cat_id: String, more: String)
}
