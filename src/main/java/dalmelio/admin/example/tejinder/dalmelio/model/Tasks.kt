/*
 * Mutable holder whose fields all have defaults, so it can be built with no arguments.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class Tasks {
    var id: Int = 0
    var name: String = ""
    var productId: String = ""
    var price: String = ""
    var image: String = ""
}
