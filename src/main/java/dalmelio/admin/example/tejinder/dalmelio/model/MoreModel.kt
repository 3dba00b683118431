/*
 * Mutable category entry with a name and a click flag that starts as false.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class MoreModel (var category_id: String, var name: String, var iscliked: Boolean = false) {
}
