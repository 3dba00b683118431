/*
 * Contract for loading deal filters and a page of deals.
 */
package app.deals

import app.base.MvpPresenter

interface DealsPresenter : MvpPresenter<DealsView> {

    fun loadFilters(Authorization: String)
    fun loadDeals(offset: String, limit: String, filter: String)

}
