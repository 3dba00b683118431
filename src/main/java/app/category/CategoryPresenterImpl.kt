/*
 * Requests categories through RetrofitClient and passes the model or error to the attached view.
 * If no view is attached, the result is dropped.
 */
package app.category

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class CategoryPresenterImpl:BasePresenter<CategoryView>(),CategoryPresenter{

    override fun loadCategories() {
        RetrofitClient.instance.getCategories().subscribe({ model ->

            view?.onCategoriesLoaded(model)
        }, ErrorHandler(view, true) { throwable, apiError, noInternet ->
            view?.onError(throwable, apiError, noInternet)

        })

}
}
