/*
 * Contract for account actions: load user details, remove or upload the profile image, and log
 * out.
 */
package app.account.presenter

import app.base.MvpPresenter

interface AccountPresenter : MvpPresenter<AccountView> {
    fun loadUserDetails(userId: String, authorization: String)
    fun removeProfileImage(userId: String?, authorization: String)
    fun uploadProfileImage(authorization: String, profileImage: String?)
    fun logout(authorization: String)
}
