/*
 * Declares two password requests: resetting a forgotten password by user id, and changing one with
 * the current password and an authorization value.
 */
package app.password

import app.base.MvpPresenter

interface PasswordPresenter: MvpPresenter<PasswordView> {
    fun resetPassword( user_id: String, new_password : String, confirm_password: String)
    fun changePassword( user_id: String, current_password : String, new_password : String, confirm_password: String, authorization: String)

}
