/*
 * Fetches one CMS page by token and cms_name through RetrofitClient, passing the result to
 * onCmsLoaded and any failure through ErrorHandler to showError.
 */
package i.a.a.a.a.e.cms

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class CmsPresenter : BasePresenter<CmsCallback>(), CmsView {
    override fun fetchCmsPage(token: String, cms_name: String) {

        RetrofitClient.getCmsPage(token, cms_name).subscribe(
                { view?.onCmsLoaded(it) },
                ErrorHandler(view, true) { t, err, isNetworkError -> view?.showError(t, err, isNetworkError) }
        )
    }
}
