/*
 * Acts as an RxJava onError callback that sorts a failure into one of two kinds. A socket,
 * unknown-host or timeout exception counts as a network error. An HttpException has its error body
 * parsed into an ApiError, and a toast appears when showErrors is set and the weakly held view
 * still exists. The throwable, the parsed error or null, and the network flag are then passed to
 * onFailure.
 */
package app.network

import app.base.MvpView
import com.production.qtsouq.R
import retrofit2.adapter.rxjava.HttpException
import rx.functions.Action1
import java.lang.ref.WeakReference
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ErrorHandler<T : MvpView> constructor(view: T?, private val showErrors: Boolean = false, private val onFailure: (e: Throwable, apiError: ApiError?, networkError: Boolean) -> Unit) : Action1<Throwable> {

    /**
     * Held weakly so that a pending request does not keep a discarded view alive. Once the view is
     * gone, get() returns null and the toast is skipped.
     */
    private val viewReference: WeakReference<T?> = WeakReference(view)

    override fun call(throwable: Throwable) {
        var networkError = false
        var apiError: ApiError? = null
        if (isNetworkError(throwable)) {
            networkError = true
        } else if (throwable is HttpException) {

            apiError = ApiError.parseError(throwable.response())
            if (apiError != null) handleApiError(apiError)

        }
        onFailure(throwable, apiError, networkError)
    }

    /**
     * Both branches show the same server_error string, so every error code produces the same
     * message.
     */
    fun handleApiError(apiError: ApiError) = when (apiError.code) {
        ApiError.defaultCode -> showErrorMessage(R.string.server_error)
        else -> showErrorMessage(R.string.server_error)
    }

    fun isNetworkError(e: Throwable): Boolean = e is SocketException || e is UnknownHostException || e is SocketTimeoutException

    fun showErrorMessage(messageRes: Int) {
        if (showErrors) {
            val view = viewReference.get()
            if (view != null) {
                view.showToast(messageRes)
            }
        }
    }

}
