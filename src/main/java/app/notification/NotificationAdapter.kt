/*
 * Shows NotificationList items in a RecyclerView, one layout_notification_list_items row per item,
 * with the image loaded by Picasso from image_default and the title, message and time text.
 * onCreateViewHolder inflates an empty row, and onBindViewHolder fills it from dataList at the
 * same position. The adapter never changes dataList, so whoever changes that list must also notify
 * the adapter.
 */
package app.notification

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.PrefsStore
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_notification_list_items.view.*
import dalmelio.admin.example.tejinder.dalmelio.model.NotificationList

class NotificationAdapter(
    private val dataList: MutableList<NotificationList>,
    private val context: Context
) :
    RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // The holder is handed the item at the same index. It gets the adapter's stored context,
        // not the parent's.
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the XML layout params apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_notification_list_items, parent, false)

        return NotificationViewHolder(view)
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(notification: NotificationList, context: Context, position: Int) {
            val session = PrefsStore(context)
            Picasso
                .with(context)
                .load(notification.image_default)
                .into(itemView.notification_list_image)

            itemView.txt_notification_list_title.text = notification.title
            itemView.txt_notification_list_message.text = notification.message
            itemView.txt_notification_list_time.text = notification.time
        }
    }
}
