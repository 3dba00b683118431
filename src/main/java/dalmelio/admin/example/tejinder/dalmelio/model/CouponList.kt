/*
 * Describes one coupon by its id, title, code, discount type, discount value and terms, each
 * stored as a string.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class CouponList(val couponID: String,
                 val couponTitle: String,
                 val couponCode: String,
                 val discountType: String,
                 val discount: String,
                 val couponTerms: String

) {


}
