/*
 * Holds one country row for CountryAdapter. JvmName renames the property accessors because their
 * JVM signatures would otherwise clash with the explicit get and set methods below.
 */
package i.a.a.a.a.country

class CountryItem {
    @get:JvmName("name") @set:JvmName("name") var name: String? = null
    var imageResId = 0
    @get:JvmName("checked") @set:JvmName("checked") var checked: String? = null

    // Unset values read back as "null"
    fun getName(): String {
        return name.toString()
    }

    fun getChecked(): String {
        return checked.toString()
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setChecked(ischecked: String) {
        checked = ischecked
    }
}
