/*
 * Callbacks a category screen implements to get the loaded StatusModel, or an error with an
 * optional ApiError.
 */
package app.category

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface CategoryView:MvpView{
        fun onCategoriesLoaded(models: StatusModel)
        fun onError(error: Throwable, apiError: ApiError?, noInternet: Boolean)


}
