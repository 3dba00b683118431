/*
 * Declares the product search contract, with device, authentication, offset and limit passed as
 * strings and results reported to a SearchCallback.
 */
package app.search

import app.base.MvpPresenter

interface SearchPresenter:MvpPresenter<SearchCallback>{
    /**
     * SearchPresenterImpl sends no request when deviceId is null.
     */
    fun searchProducts(deviceId: String?,
                       device_type: String,
                       authentication: String,
                       offset: String,
                       limit: String,
                       search_key: String)

}
