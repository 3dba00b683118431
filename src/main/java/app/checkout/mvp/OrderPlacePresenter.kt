package app.checkout.mvp

import app.base.MvpPresenter

interface OrderPlacePresenter : MvpPresenter<OrderPlaceView> {
    /**
     * Each argument is forwarded, in this order, to RetrofitClient.checkout.
     */
    fun loadCheckout(user_token: String, user_id: String, user_type: String, purchase_type: String, deliverymethod : String)
}
