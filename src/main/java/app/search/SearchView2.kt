package app.search

import app.base.MvpPresenter

interface SearchView2:MvpPresenter<SearchCallback>{
    /**
     * SearchPresenter sends no request when value is null.
     */
    fun searchProducts(value: String?,
                       device_type: String,
                       authentication: String,
                       offset: String,
                       limit: String,
                       search_key: String)

}
