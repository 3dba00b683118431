package address

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient
import rx.functions.Action1
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class AddressPresenterImpl : BasePresenter<AddressView>(), AddressPresenter {

    /**
     * Only runs when token is non-null; a null token sends nothing and the view receives neither
     * success nor error.
     */
    override fun addAddress(
        token: String?,
        userType: String,
        customerName: String,
        mobile: String,
        address: String,
        is_default: String,
        areaId: String,
        zoneId: String,
        email: String
    ) {
        val apiClient = RetrofitClient

        token?.let {
            // Results reach the view through a safe call, so a response arriving while view is
            // null is dropped.
            apiClient.addShippingAddress(
                token,
                userType,
                customerName,
                mobile,
                address,
                is_default,
                areaId,
                zoneId,
                email
            ).subscribe(
                Action1<StatusModel> { it ->
                    view?.onAddressAdded(it)
                }, ErrorHandler(view, true,
                    { thr, apiError, isConnectivityError ->
                        view?.onError(thr, apiError, isConnectivityError)
                    })
            )
        }

    }

    override fun updateAddress(
        token: String?,
        userType: String,
        customerName: String,
        mobile: String,
        address: String,
        country_id: String,
        ship_addr_id: String,
        is_default: String,
        areaId: String,
        email: String
    ) {
        val apiClient = RetrofitClient
        // Same null-token rule as addAddress: nothing is sent and nothing is reported.
        token?.let {
            apiClient.saveAddress(
                token,
                userType,
                customerName,
                mobile,
                address,
                country_id,
                ship_addr_id,
                is_default,
                areaId,
                email
            ).subscribe(
                Action1<StatusModel> { it ->
                    view?.onAddressUpdated(it)
                }, ErrorHandler(view, true,
                    { thr, apiError, isConnectivityError ->
                        view?.onUpdateError(thr, apiError, isConnectivityError)
                    })
            )
        }
    }


    /**
     * Needs no token; failures go to onUpdateError, as in updateAddress.
     */
    override fun loadStates(country_id: String) {
        val apiClient = RetrofitClient

        apiClient.getStatesByCountry(
            country_id
        ).subscribe(
            Action1<StatusModel> { it ->
                view?.onStatesLoaded(it)
            }, ErrorHandler(view, true,
                { thr, apiError, isConnectivityError ->
                    view?.onUpdateError(thr, apiError, isConnectivityError)
                })
        )
    }

    /**
     * Needs no token; failures also go to onUpdateError, so the view cannot tell them apart by
     * callback.
     */
    override fun loadAreas(zoneID: String) {
        val apiClient = RetrofitClient

        apiClient.getAreasByZone(
            zoneID
        ).subscribe(
            Action1<StatusModel> { it ->
                view?.onAreasLoaded(it)
            }, ErrorHandler(view, true,
                { thr, apiError, isConnectivityError ->
                    view?.onUpdateError(thr, apiError, isConnectivityError)
                })
        )
    }
}
