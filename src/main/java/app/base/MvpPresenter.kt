/*
 * Contract for presenters: attach a view, later detach it.
 */
package app.base

interface MvpPresenter<V : MvpView?> {

    fun attachView(mvpView: V)

    fun detachView()

}
