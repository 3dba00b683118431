package address

import app.base.MvpPresenter

interface AddressPresenter: MvpPresenter<AddressView> {
    /**
     * A null userId makes the implementation skip the request, so the view gets no callback at all.
     */
    fun addAddress(
        userId: String?, userType: String, customerName: String, mobile: String, address: String,
        is_default: String,
        areaId: String, zoneId: String,
        email: String
    );
    fun updateAddress(
        userId: String?, userType: String, customerName: String, mobile: String, address: String,
        zoneId: String, ship_addr_id: String, is_default: String,
        areaId: String,
        email: String
    )
    fun loadStates(country_id: String)
    fun loadAreas(zoneID: String)
}
