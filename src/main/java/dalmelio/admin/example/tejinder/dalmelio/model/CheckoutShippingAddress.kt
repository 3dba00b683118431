/*
 * Immutable checkout shipping address, with every field a String, including the id and both mobile
 * numbers.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class CheckoutShippingAddress(val address_id: String, val customer_name: String, val ship_address: String, val ship_landmark: String, val ship_area: String, val ship_pobox: String, val ship_mobileno: String, val ship_sec_mobileno: String, val additional_info: String, val map_address: String, val addr_type: String)
