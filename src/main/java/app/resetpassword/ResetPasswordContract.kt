/*
 * Declares the single password-reset request, which takes a token and an email.
 */
package app.resetpassword

import app.base.MvpPresenter

interface ResetPasswordContract : MvpPresenter<ResetPasswordView> {
    fun resetPassword(token: String, email: String)
}
