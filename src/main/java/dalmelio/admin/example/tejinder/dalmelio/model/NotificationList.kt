/*
 * Holds one notification: id, message, time, title, two image strings, a read marker and a link.
 * The read marker is a string rather than a boolean.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class NotificationList (val id: Int,
                        val message: String,
                        val time: String,
                        val image_default: String,
                        val title: String,
                        val image_url: String,
                        val read: String,
                        val link: String) {

}
