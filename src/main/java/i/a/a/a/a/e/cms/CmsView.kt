/*
 * Presenter contract for requesting a CMS page; CmsPresenter implements it.
 */
package i.a.a.a.a.e.cms

import app.base.MvpPresenter

interface CmsView : MvpPresenter<CmsCallback>{
    fun fetchCmsPage(token: String, cms_name: String)
}
