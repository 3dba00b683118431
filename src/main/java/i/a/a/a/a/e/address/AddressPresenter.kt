package i.a.a.a.a.e.address

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class AddressPresenter : BasePresenter<AddressCallback>(), AddressView {
    override fun loadAddresses(userId: String?) {
        // When userId is null, nothing is requested and no callback ever fires.
        userId?.let {
            RetrofitClient.getShippingAddress(it).subscribe(
                    { view?.onAddressesLoaded(it) },
                    ErrorHandler(view, true) { throwable, apiError, isNetworkError -> view?.onError(throwable, apiError, isNetworkError) }
            )
        }
    }
}
