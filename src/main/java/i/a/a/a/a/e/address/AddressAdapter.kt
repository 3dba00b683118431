/*
 * Shows each shipping address in a RecyclerView row for MyShippingAddressActivity, lets the user
 * choose one through its radio group, and opens the edit screen from its edit button.
 * onBindViewHolder passes each row's address, fromScreen and selectMode to AddressViewHolder.bind,
 * which fills the views and installs new listeners on every bind. Choosing a row always finishes
 * the activity. With selectMode null the address is sent back as the activity result; otherwise it
 * is written to PrefsStore and AppConfig.shipAddressChanged is set. fromScreen decides whether
 * non-default rows show their radio group and is forwarded to the edit screen.
 */
package i.a.a.a.a.e.address

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.AppConfig
import app.util.PrefsStore
import com.production.qtsouq.R
import kotlinx.android.synthetic.main.layout_change_address_items.view.*
import dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address.AddNewShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address.MyShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.model.AddressList

class AddressAdapter(
        val addresses: List<AddressList>,
        private val activity: MyShippingAddressActivity,
        private val fromScreen: String?,
        private val selectMode: String?)
    : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>(){

    override fun getItemCount(): Int {
        return addresses.size
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(addresses[position], activity, position, fromScreen, selectMode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        // attachToRoot is false: parent supplies the layout params, and RecyclerView attaches the
        // view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_change_address_items, parent, false)
        return AddressViewHolder(view)
    }

    class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Assigned at the start of every bind, before the listener that reads it is installed, so
         * getSession never meets it unset.
         */
        private lateinit var session : PrefsStore

        private fun getSession() : PrefsStore{
            return session
        }

        fun bind(addressList: AddressList, activity: MyShippingAddressActivity, position: Int, fromScreen: String?, selectMode: String?) {

            session = PrefsStore(activity)
            // The previous bind's listener must not hear the radio state set for this row.
            itemView.radio_group.setOnCheckedChangeListener(null)
            // A row with no map_address stays in the list, but its content is INVISIBLE, so it
            // still takes up space; its listeners are still installed below.
            if (addressList.map_address != null) {
                itemView.layout_main_list_address.visibility = View.VISIBLE
                itemView.txt_name_address.text = addressList.customer_name
                itemView.txt_address.text = addressList.map_address
                itemView.txt_mobileno_address.text = activity.getString(R.string.txt_mobile_no) + " " + addressList.mobile_number

                // Only the radio group's visibility depends on fromScreen. Example: is_default "0"
                // gives an unchecked, INVISIBLE group when fromScreen is null, but an unchecked,
                // VISIBLE one when it is not.
                if (fromScreen == null) {
                    if (addressList.is_default == "1") {
                        itemView.readio_button_address_page.isChecked = true
                        itemView.radio_group.visibility = View.VISIBLE
                    } else {
                        itemView.readio_button_address_page.isChecked = false
                        itemView.radio_group.visibility = View.INVISIBLE

                    }
                } else {

                    if (addressList.is_default == "1") {
                        itemView.readio_button_address_page.isChecked = true
                        itemView.radio_group.visibility = View.VISIBLE
                    } else {
                        itemView.readio_button_address_page.isChecked = false
                        itemView.radio_group.visibility = View.VISIBLE
                    }
                }

            } else {
                itemView.layout_main_list_address.visibility = View.INVISIBLE
            }


            // Set only after the checked state above, so binding does not trigger it; any check
            // change selects this row's address, whatever checkedId is.
            itemView.radio_group.setOnCheckedChangeListener { _, checkedId ->

                if (selectMode == null) {
                    // Result path: the extras go back with result code 1, which the caller
                    // receives as its resultCode; a null area_name is sent as an empty string.
                    val intent = Intent()
                    intent.putExtra("ship_addr_id", addressList.ship_addr_id.toString())
                    intent.putExtra("address", addressList.map_address)
                    intent.putExtra("name", addressList.customer_name)
                    intent.putExtra("phoneNumber", addressList.mobile_number)
                    if (addressList.area_name == null) {
                        intent.putExtra("areaName", "")
                    } else {
                        intent.putExtra("areaName", addressList.area_name)
                    }
                    activity.setResult(1, intent)
                    activity.finish()
                } else {

                    // Stored path: no result is set; the chosen address is written to this row's
                    // PrefsStore, and the global flag marks it changed.
                    AppConfig.shipAddressChanged = true
                    getSession().shipAddressName = addressList.customer_name
                    getSession().shipArea = addressList.area_name
                    getSession().shipAddressId = addressList.ship_addr_id.toString()
                    getSession().shipPhone = addressList.mobile_number
                    getSession().shipAddress = addressList.map_address
                    activity.finish()
                }
            }

            // A new listener on each bind replaces the recycled row's old one, so it edits the
            // address now shown.
            itemView.button_edit_address_page.setOnClickListener(EditAddressClickListener(activity, addressList, fromScreen))

        }

        /**
         * Opens AddNewShippingAddressActivity prefilled from one address. Its extra keys differ
         * from the selection intent's keys (customer_name versus name). user_type is fixed at "1",
         * and "from" forwards fromScreen even when it is null.
         */
        class EditAddressClickListener(
                val activity: MyShippingAddressActivity,
                val addressList: AddressList,
                val fromScreen: String?
        ) : View.OnClickListener {

            override fun onClick(v: View?) {
                val editIntent = Intent(activity, AddNewShippingAddressActivity::class.java)
                editIntent.putExtra("ship_addr_id", addressList.ship_addr_id.toString())
                editIntent.putExtra("customer_name", addressList.customer_name)
                editIntent.putExtra("mobile_number", addressList.mobile_number)
                editIntent.putExtra("map_address", addressList.map_address)
                editIntent.putExtra("user_type", "1")
                editIntent.putExtra("zone_name", addressList.zone_name)
                editIntent.putExtra("area_name", addressList.area_name)
                editIntent.putExtra("email", addressList.addr_email)
                editIntent.putExtra("isdefault", addressList.is_default)
                editIntent.putExtra("title", activity.getString(R.string.txt_edit_address))
                editIntent.putExtra("from", fromScreen)
                activity.startActivity(editIntent)

            }

        }
    }
}
