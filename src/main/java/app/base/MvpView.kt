/*
 * Contract every view meets: show a toast from a resource id.
 */
package app.base

interface MvpView {
    fun showToast(messageRes: Int)
}
