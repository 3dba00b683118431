/*
 * Callbacks the coupon presenter invokes: one for each successful request, plus a shared onError
 * whose apiError may be null.
 */
package app.coupon

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface CouponView : MvpView {
    fun onApplyCouponResult(model: StatusModel)
    fun onCouponListLoaded(model: StatusModel)
    fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean)
}
