/*
 * Holds which payment methods are enabled, one String flag per method.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ActivePayments(val is_paypal: String, val is_cod: String, val is_migs: String, val is_naps: String)
