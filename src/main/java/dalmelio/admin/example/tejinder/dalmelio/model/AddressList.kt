/*
 * Mutable holder for one saved shipping address; every field starts null and is filled by
 * assignment after construction.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class AddressList {
    /**
     * The only numeric field; it stays null until set.
     */
    var ship_addr_id: Int? = null
    var address_type: String? = null
    var customer_name: String? = null
    var mobile_number: String? = null
    var alter_number: String? = null
    var additional_information: String? = null
    var map_address: String? = null
    var addr_email: String? = null
    var is_default: String? = null
    var zone_no: String? = null
    var zone_name: String? = null
    var street_no: String? = null
    var building_no: String? = null
    var po_box: String? = null
    var area_name: String? = null
    var landmark: String? = null
}
