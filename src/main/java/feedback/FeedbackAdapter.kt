/*
 * Shows feedback question strings in a RecyclerView, one row per string. onCreateViewHolder
 * inflates each row from layout_app_feedback_items without attaching it to the parent.
 * onBindViewHolder hands the string at that position to the holder, which writes it into the
 * question text view.
 */
package feedback

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.production.qtsouq.R

import app.common.ViewIds
import app.util.PrefsStore

import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold

import java.util.ArrayList

class FeedbackAdapter(val dataList: ArrayList<String>, val context: Context) :
        RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder>() {

    override fun getItemCount(): Int{
        // The count reads the list directly, so after the caller adds or removes questions it must
        // notify the adapter for the rows to match.
        return dataList.size
    }

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int){
        holder.bind(dataList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.layout_app_feedback_items, parent, false)
        return FeedbackViewHolder(
                view
        )
    }


    class FeedbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
                question: String,
                context: Context,
                position: Int
        ) {
            val prefs = PrefsStore(context)
            itemView.findViewById<MyAppBold>(ViewIds.txt_feedback_question).text = question
        }
    }


}
