/*
 * Describes one filter option whose JSON keys Name and Count Moshi maps onto name and count.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import com.squareup.moshi.Json

/**
 * isSelected is a string, not a boolean, and defaults to "0" when a caller leaves it out.
 */
class FilterList (@field:Json(name = "Name") val name: String,@field:Json(name = "Count") val count: Int,val filter: Int, var isSelected: String = "0"){
}
