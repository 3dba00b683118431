/*
 * Mutable price totals, each null until a caller sets it after construction.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class PriceInfo {
    var total_amount : String? = null
    var total_items : String? = null
    var convenience_fee : String? = null
    var sub_total : String? = null
}
