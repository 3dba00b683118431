/*
 * Shows a list of ProductList search results, one text row each, using the caller's list directly.
 * Each row shows the product title, followed by the store name when one is present.
 */
package app.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.ViewIds
import app.util.PrefsStore
import com.production.qtsouq.R
import dalmelio.admin.example.tejinder.dalmelio.model.ProductList

class SearchListAdapter(dataList: MutableList<ProductList>, private val context: Context): RecyclerView.Adapter<SearchListAdapter.SearchViewHolder>() {
    /**
     * This empty list is replaced in init by the list passed in, so the adapter shows the caller's
     * list as it changes.
     */
    private var productList: MutableList<ProductList> = ArrayList()


    init {
        this.productList=dataList
    }
    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(productList[position],context,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_search_list_item, parent, false)
        return SearchViewHolder(view)
    }

    class SearchViewHolder(view: View):RecyclerView.ViewHolder(view){
       fun bind(product: ProductList, context: Context, position: Int){
           PrefsStore(context)
            // A null or empty store name shows just the title. Otherwise "Lamp" and "Home" show as
            // "Lamp - Home".
            if(!product.store_name.isNullOrEmpty()){
                itemView.findViewById<TextView>(ViewIds.txt_name_search_product).text=product.product_title+" - "+product.store_name
            }else{
                itemView.findViewById<TextView>(ViewIds.txt_name_search_product).text=product.product_title
            }


       }

    }
}
