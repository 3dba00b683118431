/*
 * Holds the attached view; detachView sets it back to null.
 */
package app.base

open class BasePresenter<V : MvpView> : MvpPresenter<V> {

    var view: V? = null

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

}
