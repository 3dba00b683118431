/*
 * Turns each coupon request into a RetrofitClient call and routes the outcome to the attached
 * CouponView. Success goes to onApplyCouponResult or onCouponListLoaded, and failure passes
 * through ErrorHandler to onError. Neither method stores the value returned by subscribe, and a
 * result is dropped only when view is null at the moment it arrives.
 */
package app.coupon

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class CouponPresenterImpl : BasePresenter<CouponView>(), CouponPresenter {

    /**
     * ErrorHandler gets the view read once at subscribe time, while both callbacks read view
     * again on arrival and do nothing if it is null.
     */
    override fun applyCoupon(
        deviceToken: String,
        couponCode: String,
        productId: String,
        userId: String,
        deliveryOption: String,
        sizeId: String,
        quantity: String
    ) {
        // The seven Strings are forwarded in declaration order, so swapping two of them still
        // compiles but sends the wrong value.
        RetrofitClient.instance.applyCoupon(
            deviceToken,
            couponCode,
            productId,
            userId,
            deliveryOption,
            sizeId,
            quantity
        )
            .subscribe(
                { model ->
                    view?.onApplyCouponResult(model)
                },
                ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                    view?.onError(throwable, apiError, isNetworkError)
                }
            )
    }

    /**
     * Works the same way as applyCoupon but sends only the user id, and the resulting model is
     * handed to onCouponListLoaded unchanged.
     */
    override fun loadCoupons(userId: String) {
        RetrofitClient.instance.getCouponList(userId)
            .subscribe(
                { model ->
                    view?.onCouponListLoaded(model)
                },
                ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                    view?.onError(throwable, apiError, isNetworkError)
                }
            )
    }
}
