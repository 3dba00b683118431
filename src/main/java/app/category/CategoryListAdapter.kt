/*
 * Binds a list of CategoryList items to rows that show each category name with its first letter in
 * upper case. The adapter keeps the list it is given by reference rather than copying it. Each
 * row's background shows whether that category is selected.
 */
package app.category

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.ViewIds
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.model.CategoryList

class CategoryListAdapter(dataList: MutableList<CategoryList>, context: Context): RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {
    private val categoryList: MutableList<CategoryList>
      private val context: Context


    init {
        this.categoryList=dataList
        this.context=context
    }
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categoryList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_main_category, parent, false)
        return CategoryViewHolder(view)
    }

    class CategoryViewHolder(view: View):RecyclerView.ViewHolder(view){
       fun bind(category: CategoryList, context: Context, position: Int){

           // category_name!! throws when the name is null, and an empty name makes substring(0,1)
           // throw.
           itemView.findViewById<TextView>(ViewIds.txt_main_cat).text= StringBuilder().append(category.category_name!!.substring(0,1).toUpperCase()).append(category.category_name!!.substring(1)).toString()

          // Both branches set a colour, so a recycled holder never keeps the previous item's
          // selection background.
          if(category.isSelected){
              itemView.findViewById<View>(ViewIds.const_main1).setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite))
          }else{
              itemView.findViewById<View>(ViewIds.const_main1).setBackgroundColor(ContextCompat.getColor(context,R.color.cat_back))
          }


       }

    }
}
