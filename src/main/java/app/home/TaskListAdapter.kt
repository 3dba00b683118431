/*
 * Shows tasks using the same item_product_list row layout as products. Each bind fills the name,
 * price and image from the task. It also hides the discount, sold-out, rating, rating count and
 * offer price views, which tasks have no data for.
 */
package app.home

import android.content.Context
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.production.qtsouq.R

import com.squareup.picasso.Picasso

import app.common.ViewIds

import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks

class TaskListAdapter(dataList: List<Tasks>, val context: Context) : RecyclerView.Adapter<TaskListAdapter.TaskViewHolder>() {
    private val tasks = dataList

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(tasks[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        // Inflating the product row means every product view exists in a task row, which is why
        // bind has to hide the ones a task does not fill.
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_product_list, parent, false)
        return TaskViewHolder(inflatedView)
    }


    class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(task: Tasks, context: Context, position: Int) {

            val taskName = itemView.findViewById<MyAppBold>(ViewIds.txt_product_name)
            taskName.text = task.name
            val taskPrice = itemView.findViewById<MyAppBold>(ViewIds.txt_product_actual_price)
            // The price text is shown exactly as given, with no currency prefix added.
            taskPrice.text = task.price

            val taskImage = itemView.findViewById<ImageView>(ViewIds.image_product)
            Picasso.with(context).load(task.image).into(taskImage)

            // Product-only views are hidden for tasks
            val offLabel = itemView.findViewById<MyAppBold>(ViewIds.txt_off)
            // GONE rather than INVISIBLE, so these hidden views take no space in the row.
            offLabel.visibility = View.GONE
            val soldOutLabel = itemView.findViewById<MyAppBold>(ViewIds.txt_product1_soldout)
            soldOutLabel.visibility = View.GONE
            val ratingBar = itemView.findViewById<AppCompatRatingBar>(ViewIds.ratingbar)
            ratingBar.visibility = View.GONE
            val ratingsCount = itemView.findViewById<MyApp>(ViewIds.txt_ratings_no)
            ratingsCount.visibility = View.GONE
            val offerPrice = itemView.findViewById<MyAppBold>(ViewIds.txt_product_offer_price)
            offerPrice.visibility = View.GONE

        }

    }

}
