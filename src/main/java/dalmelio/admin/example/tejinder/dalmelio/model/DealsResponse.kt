/*
 * Pairs a total item count with the list of ProList entries returned for deals.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class DealsResponse(val totNumItems: Int, val proList: List<ProList>) {
}
