/*
 * A count with an optional product list; proList is null when not supplied.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class PeopleViewProductDetails(val totNumItems: Int,
                               val proList: List<ProList>? = null
) {

}
