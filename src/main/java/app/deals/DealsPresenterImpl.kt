/*
 * Sends the two deals requests through RetrofitClient and routes each result to the attached
 * DealsView. Success goes to onDealsLoaded or onFiltersLoaded. Failure goes through an
 * ErrorHandler built with the view and true, whose callback passes the error parts to onError.
 * view is read with ?. when each callback runs, so a null view then receives nothing. If the
 * client returns null, ?.subscribe skips the request and no callback runs.
 */
package app.deals

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class DealsPresenterImpl : BasePresenter<DealsView>(), DealsPresenter {
    override fun loadDeals(offset: String, limit: String, filter: String) {
        RetrofitClient
            .getDealsOfDay(offset, limit, filter)
            ?.subscribe(
                {
                    view?.onDealsLoaded(it)
                },
                ErrorHandler(
                    view, true
                ) { throwable, apiError, isConnectionError ->
                    view?.onError(throwable, apiError, isConnectionError)
                })
    }

    override fun loadFilters(Authorization: String) {

        RetrofitClient
            .getDealsOfDayFilter(Authorization)
            ?.subscribe(
                {
                    view?.onFiltersLoaded(it)
                },
                ErrorHandler(
                    view, true
                ) { throwable, apiError, isConnectionError ->
                    view?.onError(throwable, apiError, isConnectionError)
                })

    }
}
