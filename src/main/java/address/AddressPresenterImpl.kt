/*
 * Turns each address action into one network request through RetrofitClient and routes the outcome
 * back to the attached AddressView. Every method subscribes with two handlers: a success action
 * that passes the returned StatusModel to a matching view callback, and an ErrorHandler whose
 * lambda forwards the throwable, the parsed ApiError and the connectivity flag. Each callback goes
 * through view?., so a request that finishes while no view is attached delivers nothing. Only
 * addAddress reports failures through onError. Updates, state loads and area loads all report
 * failures through onUpdateError.
 */
package address

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient
import rx.functions.Action1
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

class AddressPresenterImpl : BasePresenter<AddressView>(), AddressPresenter {

    /**
     * Only runs when userId is non-null; a null userId sends nothing and the view receives neither
     * success nor error.
     */
    override fun addAddress(
        userId: String?,
        userType: String,
        customerName: String,
        mobile: String,
        address: String,
        is_default: String,
        areaId: String,
        zoneId: String,
        email: String
    ) {
        userId?.let {
            RetrofitClient.addShippingAddress(
                userId,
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

    /**
     * Arguments follow this signature's order, where zoneId comes before ship_addr_id and areaId
     * comes near the end. That differs from addAddress, so positional string arguments must be
     * matched to each method separately.
     */
    override fun updateAddress(
        userId: String?,
        userType: String,
        customerName: String,
        mobile: String,
        address: String,
        zoneId: String,
        ship_addr_id: String,
        is_default: String,
        areaId: String,
        email: String
    ) {
        // Same null-userId rule as addAddress: nothing is sent and nothing is reported.
        userId?.let {
            RetrofitClient.saveAddress(
                userId,
                userType,
                customerName,
                mobile,
                address,
                zoneId,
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
     * A failed state load is reported through onUpdateError, the same callback a failed update
     * uses, so the view cannot tell the two apart from that callback alone.
     */
    override fun loadStates(country_id: String) {
        RetrofitClient.getStatesByCountry(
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
     * Areas are fetched by zone id. As with loadStates, failures arrive at onUpdateError rather
     * than onError.
     */
    override fun loadAreas(zoneID: String) {
        RetrofitClient.getAreasByZone(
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
