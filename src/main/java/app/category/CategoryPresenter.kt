/*
 * Declares the presenter contract a CategoryView uses to request categories.
 */
package app.category

import app.base.MvpPresenter

interface CategoryPresenter:MvpPresenter<CategoryView>{
    fun loadCategories()

}
