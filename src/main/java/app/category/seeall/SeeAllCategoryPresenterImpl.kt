package app.category.seeall

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class SeeAllCategoryPresenterImpl() : BasePresenter<SeeAllCategoryView>(),  SeeAllCategoryPresenter  {

    /**
     * getView() is read again inside the callback, so the safe call drops the result when no view
     * is returned at that point.
     */
    override fun fetchCategories(listType: String, ofset: String, limit: String) {
        RetrofitClient.instance.getSeeAllCategories( listType, ofset, limit)
            .k({
               getView()?.showCategories(it)
            }, ErrorHandler(getView(), true) { throwable, apiError, message ->
                getView()?.showError(throwable, apiError, message)
            })

    }
}
