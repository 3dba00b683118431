/*
 * Declares the start screen presenter's requests: loading the start data, and registering the
 * device with seven string fields.
 */
package app.home

import app.base.MvpPresenter

interface StartPresenter : MvpPresenter<StartView> {
    fun loadStartData()
    fun registerDevice(
        deviceId: String,
        deviceType: String,
        userId: String,
        country: String,
        deviceToken: String,
        token: String,
        language: String
    )
}
