package i.a.a.a.a.e.address

import app.base.MvpPresenter

interface AddressView : MvpPresenter<AddressCallback>{
    /**
     * userId may be null, and then no request is made.
     */
    fun loadAddresses(userId: String?)
}
