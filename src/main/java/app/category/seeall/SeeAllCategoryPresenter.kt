/*
 * Declares the request that loads one page of categories by list type.
 */
package app.category.seeall

import app.base.MvpPresenter

interface SeeAllCategoryPresenter: MvpPresenter<SeeAllCategoryView> {
    fun fetchCategories( listType : String, offset : String, limit : String)

}
