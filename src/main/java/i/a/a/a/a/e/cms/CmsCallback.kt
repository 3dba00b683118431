/*
 * Receives a loaded CMS page model, possibly null, or its request's failure.
 */
package i.a.a.a.a.e.cms

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface CmsCallback : MvpView{
    fun onCmsLoaded(model: StatusModel?)
    fun showError(t: Throwable, error: ApiError?, isNetworkError: Boolean)
}
