/*
 * Lists budget campaigns as colored cards. Each row shows the campaign name, and the card
 * background is chosen from a four-color palette by row position. The palette is held on the
 * adapter and passed into every bind, so all holders read the same array.
 */
package app.home

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.model.BudgetBazzarList

class BudgetBazaarAdapter(
    val dataList: List<BudgetBazzarList>,
    val context: Context
) : RecyclerView.Adapter<BudgetBazaarAdapter.BudgetBazaarViewHolder>() {

    /**
     * Because this is a var, it can be replaced, which changes the cycle length; every bind reads
     * whatever array it holds at that moment.
     */
    var colors = intArrayOf(
        Color.parseColor("#e195dd"),
        Color.parseColor("#fadd99"),
        Color.parseColor("#cac8fa"),
        Color.parseColor("#a3ebbd")
    )

    class BudgetBazaarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(campaign: BudgetBazzarList, context: Context, position: Int, colors: IntArray) {
            itemView.findViewById<MyApp>(R.id.txt_budge_brand).apply {
                text = campaign.campaignName
            }

            // Colors repeat when there are more items than colors
            itemView.findViewById<CardView>(R.id.card_budget_bazzar).apply {
                // For example, position 5 gives 5 % 4 = 1, which is the second color. The color
                // follows the position rather than the campaign, so if the list shifts, the cards
                // change color.
                setCardBackgroundColor(colors[position % colors.size])
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: BudgetBazaarViewHolder, position: Int) {
        holder.bind(dataList[position], context, position, colors)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BudgetBazaarViewHolder {
        // The row is inflated without being attached to parent; the RecyclerView attaches it when
        // the row is shown.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_budge_bazzar,
            parent,
            false
        )
        return BudgetBazaarViewHolder(view)
    }
}
