/*
 * Declares the sign-up presenter's contract: registering a user from form and device fields, and
 * loading a CMS page by token and name.
 */
package app.register

import app.base.MvpPresenter

interface SignupPresenter : MvpPresenter<RegisterView> {
    fun register(name: String, email: String, password: String, confirmpassword: String, mobile_no: String, gender: String, device_id: String, device_token: String, device_type: String, subscribe: String, lastName: String)

    fun loadCmsPage(token: String, cms_name: String)
}
