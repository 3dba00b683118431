/*
 * Base activity that attaches itself to its presenter in onCreate and detaches in onDestroy, so a
 * presenter holds a view only between those calls. It also shows long toasts from text or a string
 * resource id.
 */
package app.base

import android.support.v7.app.AppCompatActivity
import android.content.Context
import android.os.Bundle

abstract class BaseMvpActivity<V : MvpView, T : MvpPresenter<V>> : AppCompatActivity(), MvpView {

    abstract val presenter: T

    fun showToastResource(toast: Int) {
        android.widget.Toast.makeText(this, toast, android.widget.Toast.LENGTH_LONG).show()
    }

    fun showToastMessage(message: String) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show()
    }

    val context:Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast holds only if the subclass implements V.
        presenter!!.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.detachView()
    }

    override fun showToast(toast: Int) {
        android.widget.Toast.makeText(this, toast, android.widget.Toast.LENGTH_LONG).show()
    }

}
