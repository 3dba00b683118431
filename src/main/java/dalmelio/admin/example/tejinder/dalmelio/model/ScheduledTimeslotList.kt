/*
 * Holds one timeslot string together with its type string.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ScheduledTimeslotList(
    val type: String,
    val slot: String

)
