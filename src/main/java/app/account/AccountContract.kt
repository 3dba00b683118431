/*
 * Declares the two account requests that a presenter for AccountView handles: customer
 * registration and OTP sending.
 */
package app.account

import app.base.MvpPresenter

interface AccountContract : MvpPresenter<AccountView>{
    fun register(customer_name: String, customer_email: String, mobile_number: String, device_id: String, device_type: String, device_token: String, calling_code: String)

    fun sendOtp(mobile_number: String)
}
