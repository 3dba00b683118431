package app.account.presenter

import app.base.MvpPresenter

interface AccountPresenter : MvpPresenter<AccountView> {
    fun fetchUserStatus(userId: String, authorization: String)
    /**
     * A null userId is accepted here, and the request is skipped.
     */
    fun updateStatus(userId: String?, authorization: String)
    fun uploadProfileImage(authorization: String, userId: String?)
    fun loadStatus(authorization: String)
}
