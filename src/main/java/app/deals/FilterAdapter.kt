/*
 * Lists deal filters, each row showing a checkbox and a "name (count)" label. The list is fixed at
 * construction, and each bind rebuilds PrefsStore to read the saved deal filter. A row's checkbox
 * is ticked only when that saved value equals the filter's name. Binding only reads the stored
 * filter and sets no listeners.
 */
package app.deals

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.production.qtsouq.R
import app.util.PrefsStore
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.FilterList

class FilterAdapter(
    dataList: List<FilterList>,
    context: Context
) :
    RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * Held as a read-only List; the adapter never changes it.
     */
    private var filterList: List<FilterList>
    private val context: Context

    init {
        this.filterList = dataList
        this.context = context

    }


    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(filterList[position], context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_deals_filter_items, parent, false)

        return FilterViewHolder(
            view
        )
    }

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private lateinit var sessionManager: PrefsStore


        fun bind(filter: FilterList, context: Context, position: Int) {

            sessionManager = PrefsStore(context)

            // A filter with a count of 0 hides its label and checkbox but stays in the adapter,
            // and the else branch makes them visible again on recycled rows.
            if (filter.count == 0) {
                itemView.findViewById<MyAppBold>(R.id.txt_deals_filter_name).visibility = View.GONE
                itemView.findViewById<CheckBox>(R.id.checkbox_deals_filter).visibility = View.GONE
            } else {
                itemView.findViewById<MyAppBold>(R.id.txt_deals_filter_name).visibility =
                    View.VISIBLE
                itemView.findViewById<CheckBox>(R.id.checkbox_deals_filter).visibility =
                    View.VISIBLE
            }

            // Exact string match on the name. The checkbox is set in both branches so a recycled
            // row doesn't keep the previous row's tick.
            if (sessionManager.getDealFilter() == filter.name) {
                itemView.findViewById<CheckBox>(R.id.checkbox_deals_filter).isChecked = true
            } else {
                itemView.findViewById<CheckBox>(R.id.checkbox_deals_filter).isChecked = false
            }
            // For a name of Food and a count of 3 this shows "Food (3)".
            itemView.findViewById<MyAppBold>(R.id.txt_deals_filter_name).text =
                filter.name + " (" + filter.count + ")"

        }
    }
}
