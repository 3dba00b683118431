/*
 * Receives the category result, which may be null, or a failure whose ApiError may also be null.
 */
package app.category.seeall

import app.base.MvpView
import app.network.ApiError

import dalmelio.admin.example.tejinder.dalmelio.model.SeeAllCategoryModel

interface SeeAllCategoryView : MvpView{
    fun showCategories(seeAllCategoryModel: SeeAllCategoryModel?)
    fun showError(throwable: Throwable, error: ApiError?, noInternet: Boolean)
}
