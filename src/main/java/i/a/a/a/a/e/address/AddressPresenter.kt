package i.a.a.a.a.e.address

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class AddressPresenter : BasePresenter<AddressCallback>(), AddressView {
    override fun deleteAddress(addressId: String?) {
        // When addressId is null, nothing is requested and no callback ever fires.
        addressId?.let {
            RetrofitClient.getShippingAddress(it).subscribe(
                    { view?.onDeleteSuccess(it) },
                    ErrorHandler(view, true) { t, err, show -> view?.onError(t, err, show) }
            )
        }
    }
}
