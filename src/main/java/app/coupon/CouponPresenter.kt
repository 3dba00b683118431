/*
 * Declares the coupon presenter's two requests: applying a coupon code to one product order, and
 * loading a user's coupons.
 */
package app.coupon

import app.base.MvpPresenter

interface CouponPresenter : MvpPresenter<CouponView> {
    fun applyCoupon(
        deviceToken: String,
        couponCode: String,
        productId: String,
        userId: String,
        deliveryOption: String,
        sizeId: String,
        quantity: String
    )

    fun loadCoupons(userId: String)
}
