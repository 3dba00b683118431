package app.category.seeall

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class SeeAllCategoryPresenterImpl() : BasePresenter<SeeAllCategoryView>(),  SeeAllCategoryPresenter  {

    /**
     * view is read again inside the callback, so the safe call drops the result when no view
     * is returned at that point.
     */
    override fun fetchCategories(listType: String, offset: String, limit: String) {
        RetrofitClient.instance.getSeeAllCategories( listType, offset, limit)
            .subscribe({
               view?.showCategories(it)
            }, ErrorHandler(view, true) { throwable, apiError, noInternet ->
                view?.showError(throwable, apiError, noInternet)
            })

    }
}
