/*
 * Mutable zone entry in which zone_id is an Int while country_id is a String.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ZonesList(
    var zone_id:Int,
    var country_id:String,
    var zone_name:String


)
