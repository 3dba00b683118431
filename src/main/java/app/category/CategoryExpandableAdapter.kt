/*
 * Shows category titles as groups of an expandable list, with the child strings for each group
 * looked up in dataList by that group's title. getChild and getChildrenCount both go through
 * titleList first and then dataList, so every title must have a map entry. A group whose first
 * child is the "no data" marker shows no head icon, and its child rows are hidden. Other children
 * are split into a label and an image URL, which Picasso loads into the row. A row view is
 * inflated only when no convertView is passed for reuse.
 */
package app.category

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import app.common.ViewIds
import com.production.qtsouq.R
import com.squareup.picasso.Picasso

class CategoryExpandableAdapter( private val context: Context, private val titleList:List<String>,
                                 private val dataList:Map<String,List<String>>): BaseExpandableListAdapter() {
    override fun getChild(groupPosition: Int, childPosition: Int): Any {

        // The !! throws a NullPointerException when a title in titleList has no entry in dataList,
        // and the index throws when childPosition is past the end of that group's list.
        return  dataList[titleList[groupPosition]]!![childPosition]

    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
       // The id is only the position within its group, so two groups can give the same child id.
       return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup):View {
        val childText = getChild(groupPosition, childPosition) as String
        var view = convertView
        if (view== null) {
            val layoutInflater =this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.item_list_item, null)
        }
        val expandedListTextView=view!!.findViewById<TextView>(R.id.txt_main_cat)



        // "no data" is a marker that hides the child row rather than showing it as a label.
        if(childText=="no data"){
            view!!.findViewById<TextView>(ViewIds.txt_no_data).visibility=View.GONE
            view!!.findViewById<ConstraintLayout>(ViewIds.con_child).visibility=View.GONE

        }else{
            view!!.findViewById<TextView>(ViewIds.txt_no_data).visibility=View.GONE
            // child entries are encoded as "<label>@image<image url>"
            val splitResult=childText.split("@image")
            val label=splitResult[0]
            // A string without "@image" splits into one element, so this index throws.
            val image=splitResult[1]

            // Capitalises the first letter, so "shirts" becomes "Shirts". An empty label makes
            // substring(0,1) throw.
            expandedListTextView.text=StringBuilder().append(label.substring(0,1).toUpperCase()).append(label.substring(1)).toString()
            Picasso.with(context).load(image).into(view.findViewById<ImageView>(ViewIds.img_list_item))

            // A recycled view may have been hidden by the "no data" branch, so the row must be
            // made visible again here.
            view!!.findViewById<ConstraintLayout>(ViewIds.con_child).visibility= View.VISIBLE

        }
        return view


    }

    override fun getChildrenCount(groupPosition: Int): Int {

       return  dataList[titleList[groupPosition]]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return titleList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return  groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val title = getGroup(groupPosition) as String
        var view= convertView
        if (view==null){
            val layoutInflater=this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.item_main_category, null)
        }
        val listTitleTextView = view!!.findViewById<TextView>(R.id.txt_main_cat)

        listTitleTextView.text=StringBuilder().append(title.substring(0,1).toUpperCase()).append(title.substring(1)).toString()
        // The icon depends on the group's first child, so each group needs at least one entry in
        // its list.
        var child=getChild(groupPosition,0) as String
        if(child=="no data"){
            view!!.findViewById<ImageView>(ViewIds.img_head_icon).visibility=View.GONE

        }else{
            view!!.findViewById<ImageView>(ViewIds.img_head_icon).visibility=View.VISIBLE

        }
       // The plus or minus image is set even when the icon was hidden above.
       if(isExpanded){
           view.findViewById<ImageView>(ViewIds.img_head_icon).setImageResource(R.drawable.ic_minus)

       }else{
           view.findViewById<ImageView>(ViewIds.img_head_icon).setImageResource(R.drawable.ic_plus)

       }
        return view
    }

    /**
     * Ids come from positions, so they change whenever the lists change order.
     */
    override fun hasStableIds(): Boolean {
        return false
    }
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


}
