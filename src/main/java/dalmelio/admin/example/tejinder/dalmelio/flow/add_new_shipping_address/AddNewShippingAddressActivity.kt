/*
 * Shows a form for adding a new shipping address or editing an existing one, prefills it from the
 * launching intent, and sends it through the presenter. initialize reads the extras, fills the
 * fields for an existing address, sets the checkout or payment step header and requests the zone
 * list. The zone reply fills the city spinner, and each zone picked there requests its areas for
 * the location spinner. Submitting checks the fields in a fixed order, then adds or updates
 * depending on whether the address id is "0", and the overridden callbacks handle each result or
 * failure. A location picked on the map replaces the typed address and zone fields with one map
 * address, which has its own submit path.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.production.qtsouq.R

import app.base.BaseMvpActivity
import app.network.ApiError
import address.AddressPresenter
import address.AddressPresenterImpl
import address.AddressView
import app.util.DialogHolder
import app.util.PrefsStore

import java.net.SocketException
import java.util.ArrayList
import java.util.HashMap

import dalmelio.admin.example.tejinder.dalmelio.flow.my_shipping_address.MyShippingAddressActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Implements AddressView so the presenter's zone, area, add and update results and errors land
 * here, and handles its own clicks in onClick; the screen's mode comes from extras read once in
 * initialize.
 */
class AddNewShippingAddressActivity : BaseMvpActivity<AddressView, AddressPresenter>(), AddressView, View.OnClickListener {
    override val presenter = AddressPresenterImpl()
    lateinit var session: PrefsStore
    /**
     * Text of the zone spinner's current item; it stays unset until the spinner reports a
     * selection, which is why submit checks isInitialized before reading it.
     */
    lateinit var selectedZoneName: String
    /**
     * Set to first name, a space and last name just before each add or update call; initialize
     * uses a local of the same name, so this field stays unset until then.
     */
    lateinit var customerName: String
    var mobileNumber = ""
    var addressText = ""
    var userId: String? = null
    lateinit var userType: String
    /**
     * Id of the chosen zone, "" until a zone other than the placeholder is picked; it is sent on
     * the map path as well.
     */
    var cityId = ""
    lateinit var selectedAreaId: String
    /**
     * cityNames and cityIds are parallel: the zone named at index i has its id at index i, with
     * the prompt placeholder at index 0.
     */
    var cityNames = ArrayList<String>()
    /**
     * areaNames and areaIds are parallel too but have no placeholder, so a spinner position
     * indexes areaIds directly.
     */
    var areaNames = ArrayList<String>()
    var cityIds = ArrayList<String>()
    var areaIds = ArrayList<String>()
    var deviceId = ""
    lateinit var email: String
    lateinit var selectedAreaName: String
    /**
     * Zone and area names of an address being edited, used to preselect the spinners once their
     * lists arrive.
     */
    var savedZoneName: String? = null
    var savedAreaName: String? = null
    /**
     * "0" marks a new address; any other value is the id of the address being edited and is passed
     * to updateAddress.
     */
    lateinit var shipAddrId: String
    var newAddressId: String? = null
    /**
     * "checkout" or "payment" when opened from that step, which picks the step header and how a
     * successful add returns; null hides the header.
     */
    var fromScreen: String? = null
    lateinit var strTitle: String
    var checkDefaultExtra: String? = null
    /**
     * "1" when the address is to be the default and "0" when not; it stays null until set from the
     * extras, the checkbox or the submit click.
     */
    var defaultFlag: String? = null
    var guestUserId: String? = null
    /**
     * Null while the typed address and the zone and area fields are in use; once the map returns
     * an address, submit, retry and the add result all take the map branch.
     */
    var mapAddress: String? = null
    /**
     * Created on first lookup and never cleared, so it holds views of the one layout set in
     * onCreate.
     */
    var viewCache: HashMap<Int, View?>? = null

    // Looks up a view once and caches it by id
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap();
        }
        var view = viewCache?.get(id)

        // A failed lookup stores null, which reads back as null, so an id missing from the layout
        // is searched again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache?.set(id, view)
        }

        return view
    }

    /**
     * Runs once from onCreate: reads the extras, prefills the form in edit mode, sets the headers,
     * starts the zone load and attaches every listener.
     */
    fun initialize() {
        session = PrefsStore(this)
        deviceId = Settings.Secure.getString(this.contentResolver,
                Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceId)
        // ship_addr_id, user_type and title go into non-null properties, so an intent without any
        // of them fails here with a null check.
        shipAddrId = intent.getStringExtra("ship_addr_id")
        userType = intent.getStringExtra("user_type")
        fromScreen = intent.getStringExtra("from")
        strTitle = intent.getStringExtra("title")
        if (intent.getStringExtra("CheckDefault") != null)
            checkDefaultExtra = intent.getStringExtra("CheckDefault")
        defaultFlag = intent.getStringExtra("isdefault")
        guestUserId = intent.getStringExtra("guestUserId")
        // A guest id from the intent takes precedence over the session's user id.
        userId = guestUserId ?: session.userId
        (findViewCached(R.id.txt_title) as MyAppBold).text = strTitle
        var firstName: String? = null
        var lastName: String? = null
        // Local, separate from the customerName field.
        var customerName = ""
        // Only an existing address is prefilled; for "0" the fields start empty.
        if (shipAddrId != "0") {
            customerName = intent.getStringExtra("customer_name")
            mobileNumber = intent.getStringExtra("mobile_number")
            addressText = intent.getStringExtra("map_address")
            savedZoneName = intent.getStringExtra("zone_name")
            savedAreaName = intent.getStringExtra("area_name")
            email = intent.getStringExtra("email")
            // The name is split at its first space: "Ann Marie Lee" fills first name "Ann" and last
            // name "Marie Lee", and a name with no space goes wholly into the first-name field.
            if (customerName.contains(" ")) {
                val parts = customerName.split(" ", limit = 2)
                firstName = parts[0]
                lastName = parts[1]
                (findViewCached(R.id.et_firstname_address) as TextInputEditText).setText(firstName)
                (findViewCached(R.id.et_lastname_address) as TextInputEditText).setText(lastName)
            } else {
                (findViewCached(R.id.et_firstname_address) as TextInputEditText).setText(customerName)
            }
            (findViewCached(R.id.et_phone_address) as TextInputEditText).setText(mobileNumber)
            (findViewCached(R.id.et_add_address) as TextInputEditText).setText(addressText)
            (findViewCached(R.id.et_email_address) as TextInputEditText).setText(email)
        }

        // The title string doubles as the mode switch: the edit title relabels the submit button
        // and hides the c1 block.
        if (strTitle == getString(R.string.txt_edit_address)) {
            (findViewCached(R.id.txt_payment_address) as MyAppBold).text = getString(R.string.updateaddress)
            (findViewCached(R.id.c1) as ConstraintLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.txt_payment_address) as MyAppBold).text = getString(R.string.addaddress)
        }

        if (fromScreen == null) {
            (findViewCached(R.id.include_graph))!!.visibility = View.GONE
        } else {
            (findViewCached(R.id.include_graph))!!.visibility = View.VISIBLE
            // checkout marks the cart step done and highlights shipping; payment marks cart and
            // shipping done and highlights the payment step.
            if (fromScreen == "checkout") {
                (findViewCached(R.id.txt_cart_round) as TextView).setBackgroundResource(R.drawable.order_approve_background)
                (findViewCached(R.id.txt_cart_round) as TextView).text = getString(R.string.txt_tick)
                (findViewCached(R.id.view_order_approve_dot1))!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                (findViewCached(R.id.txt_shipping) as TextView).setBackgroundResource(R.drawable.cart_oval_back)
                (findViewCached(R.id.txt_checkout_shipping) as MyAppBold).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            } else if (fromScreen == "payment") {
                (findViewCached(R.id.txt_cart_round) as TextView).setBackgroundResource(R.drawable.order_approve_background)
                (findViewCached(R.id.txt_cart_round) as TextView).text = getString(R.string.txt_tick)
                (findViewCached(R.id.view_order_approve_dot1))!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                (findViewCached(R.id.txt_shipping) as TextView).setBackgroundResource(R.drawable.order_approve_background)
                (findViewCached(R.id.txt_shipping) as TextView).text = getString(R.string.txt_tick)
                (findViewCached(R.id.txt_shipping) as TextView).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                (findViewCached(R.id.view_order_approve_dot2))!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                (findViewCached(R.id.txt_arriving) as TextView).setBackgroundResource(R.drawable.cart_oval_back)
                (findViewCached(R.id.txt_payment) as MyAppBold).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            }
        }

        // Asks for the zone list; the reply is handled by onStatesLoaded.
        presenter.loadStates("1")

        (findViewCached(R.id.spinner_city) as Spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Android also reports the first selection once an adapter is set, so the
                // placeholder at position 0 hides the area row until a real zone is chosen.
                selectedZoneName = (parent?.getItemAtPosition(position)).toString()
                if (selectedZoneName != getString(R.string.zone)) {
                    (findViewCached(R.id.relative_location) as RelativeLayout).visibility = View.VISIBLE
                    // Example: zones A (id 5) and B (id 9) give cityIds ["-1", "5", "9"], so
                    // position 2 sets cityId "9" and requests its areas.
                    cityId = cityIds.get(position)
                    loadAreasOf(cityId)
                } else {
                    (findViewCached(R.id.relative_location) as RelativeLayout).visibility = View.GONE

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        (findViewCached(R.id.spinner_location) as Spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // This listener is the only place selectedAreaId is set; submit refuses a typed
                // address until it has been.
                selectedAreaName = (parent?.getItemAtPosition(position)).toString()
                selectedAreaId = areaIds.get(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        (findViewCached(R.id.txt_payment_address) as MyAppBold).setOnClickListener(this)
        (findViewCached(R.id.retry) as MyAppBold).setOnClickListener(this)
        (findViewCached(R.id.img_header) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.txt_use_geo) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.button_edit_address_page) as MyApp).setOnClickListener(this)

        // A CheckDefault extra with that exact value forces the box on and the flag to "1";
        // otherwise an isdefault extra sets the box to match. Both happen before the change
        // listener is attached, so defaultFlag is set here directly and from then on follows each
        // toggle of the box.
        if (checkDefaultExtra != null) {
            if (checkDefaultExtra == "CheckDefault") {
                (findViewCached(R.id.checkBox) as CheckBox).isChecked = true

                defaultFlag = "1"
            }
        } else if (defaultFlag != null) {
            (findViewCached(R.id.checkBox) as CheckBox).isChecked = (defaultFlag == "1")
        }
        (findViewCached(R.id.checkBox) as CheckBox).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked)
                defaultFlag = "1"
            else
                defaultFlag = "0"
        }
    }

    /**
     * One shared listener for every alert's OK button; it only closes the dialog.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Every reply hides the offline panel and shows the form; a null model then does nothing more,
     * status "200" returns or navigates, and any other status shows the server's message in an
     * alert that only its OK button closes.
     */
    override fun onAddressAdded(model: StatusModel?) {
        (findViewCached(R.id.no_internet_add_new_address))!!.visibility = View.GONE
        (findViewCached(R.id.layout_main__add_new_address) as RelativeLayout).visibility = View.VISIBLE
        if (model != null) {
            if (model.status.toString() == "200") {
                newAddressId = model.status_Response.ship_addr_id
                // From checkout the new id and details go back with result code 1, from payment
                // with code 2, and the screen finishes.
                if (fromScreen == "checkout") {
                    val returnIntent = Intent()
                    returnIntent.putExtra("ship_addr_id", newAddressId)
                    // The returned address and area match what was sent: the map text with "" as
                    // area name, or the typed address with the selected area name.
                    if (mapAddress == null) {
                        returnIntent.putExtra("address", (findViewCached(R.id.et_add_address) as TextInputEditText).text.toString())
                        returnIntent.putExtra("areaName", selectedAreaName)
                    } else {
                        returnIntent.putExtra("address", mapAddress)
                        returnIntent.putExtra("areaName", "")
                    }
                    returnIntent.putExtra("phoneNumber", (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString())
                    // The name is rebuilt the same way it was sent, first name, a space and last
                    // name.
                    returnIntent.putExtra("name", (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text)
                    returnIntent.putExtra("update", "update")
                    setResult(1, returnIntent)
                    finish()
                } else if (fromScreen == "payment") {
                    val returnIntent = Intent()
                    returnIntent.putExtra("ship_addr_id", newAddressId)
                    if (mapAddress == null) {
                        returnIntent.putExtra("address", (findViewCached(R.id.et_add_address) as TextInputEditText).text.toString())
                        returnIntent.putExtra("areaName", selectedAreaName)
                    } else {
                        returnIntent.putExtra("address", mapAddress)
                        returnIntent.putExtra("areaName", "")
                    }
                    returnIntent.putExtra("phoneNumber", (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString())
                    returnIntent.putExtra("name", (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text)
                    returnIntent.putExtra("update", "update")
                    setResult(2, returnIntent)
                    finish()
                } else {
                    // From anywhere else the address list is opened with CLEAR_TOP, which removes
                    // activities above an existing instance of it in the task.
                    val intent = Intent(this, MyShippingAddressActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(model.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok), DismissDialogListener)
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * Unlike an add, a successful update always opens the address list; from checkout or payment
     * it also passes the source screen plus "update" when the address is default or "notdefault"
     * when not.
     */
    override fun onAddressUpdated(model: StatusModel?) {
        (findViewCached(R.id.no_internet_add_new_address))!!.visibility = View.GONE
        (findViewCached(R.id.layout_main__add_new_address) as RelativeLayout).visibility = View.VISIBLE
        if (model != null) {
            if (model.status.toString() == "200") {
                val intent = Intent(this, MyShippingAddressActivity::class.java)
                if (fromScreen != null) {
                    intent.putExtra("from", fromScreen)
                    if (defaultFlag == "1") {
                        intent.putExtra("update", "update")
                    } else {
                        intent.putExtra("notdefault", "notdefault")
                    }
                }
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(model.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok), DismissDialogListener)
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * Builds the city spinner: the localized zone prompt first, then each zone's name and id in
     * the order of the reply.
     */
    override fun onStatesLoaded(model: StatusModel?) {
        (findViewCached(R.id.no_internet_add_new_address))!!.visibility = View.GONE
        (findViewCached(R.id.layout_main__add_new_address) as RelativeLayout).visibility = View.VISIBLE
        cityNames.clear()
        cityNames.add(getString(R.string.zone))
        // Id placeholder for the leading "select zone" entry
        cityIds.add("-1")
        if (model != null) {
            if (model.status.toString() == "200") {
                val size = model.status_Response.zones.size
                for (i in 0 until size) {
                    cityNames.add(model.status_Response.zones[i].zone_name)
                    cityIds.add(model.status_Response.zones[i].zone_id.toString())
                }
                val adapter = ArrayAdapter(this, R.layout.layout_spinner_text, cityNames)
                (findViewCached(R.id.spinner_city) as Spinner).setAdapter(adapter)

                // getPosition returns -1 when the saved zone name is not among the loaded names.
                if (savedZoneName != null) {
                    val spinnerPosition = adapter.getPosition(savedZoneName)
                    (findViewCached(R.id.spinner_city) as Spinner).setSelection(spinnerPosition)
                }

            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(model.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok), DismissDialogListener)
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * An empty id sends no request.
     */
    private fun loadAreasOf(id: String) {
        if (!TextUtils.isEmpty(id)) {
            presenter.loadAreas(id)
        }
    }

    /**
     * Rebuilds the area lists as new instances on each reply, reading names and ids from the
     * reply's zones list. The saved area name is applied again after every load, so it preselects
     * only in a zone whose list contains that name.
     */
    override fun onAreasLoaded(model: StatusModel?) {
        (findViewCached(R.id.no_internet_add_new_address))!!.visibility = View.GONE
        (findViewCached(R.id.layout_main__add_new_address) as RelativeLayout).visibility = View.VISIBLE
        areaNames = ArrayList()
        areaIds = ArrayList()
        if (model != null) {
            if (model.status.toString() == "200") {
                val size = model.status_Response.zones.size
                for (i in 0 until size) {
                    areaNames.add(model.status_Response.zones[i].zone_name)
                    areaIds.add(model.status_Response.zones[i].zone_id.toString())
                }
                val adapter = ArrayAdapter(this, R.layout.layout_spinner_text, areaNames)
                (findViewCached(R.id.spinner_location) as Spinner).setAdapter(adapter)
                if (savedAreaName != null) {
                    val spinnerPosition = adapter.getPosition(savedAreaName)
                    (findViewCached(R.id.spinner_location) as Spinner).setSelection(spinnerPosition)
                }
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(model.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok), DismissDialogListener)
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * Dismisses the progress dialog, then picks one outcome: no connection or a SocketException
     * swap the form for the offline panel with different messages, while an ApiError or any other
     * exception leaves the form and shows a toast.
     */
    public override fun onError(e: Throwable, error: ApiError?, noInternet: Boolean) {
        DialogHolder.getDialog().dismiss()
        if (noInternet) {
            (findViewCached(R.id.no_internet_add_new_address))!!.visibility = View.VISIBLE
            (findViewCached(R.id.layout_main__add_new_address) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.txt_product_2) as MyAppBold).setText(R.string.no_internet)
        } else if (error != null) {
            showToastMessage(error.toString())
        } else if (e is SocketException) {
            (findViewCached(R.id.no_internet_add_new_address))!!.visibility = View.VISIBLE
            (findViewCached(R.id.layout_main__add_new_address) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.txt_product_2) as MyAppBold).setText(R.string.e_internet)
        } else {
            showToastMessage(e.message ?: e.toString())
        }
    }

    /**
     * Unlike onError, keeps the form on screen: no connection gives a toast resource, an ApiError
     * or SocketException gives its text, and any other failure only dismisses the dialog.
     */
    public override fun onUpdateError(e: Throwable, error: ApiError?, noInternet: Boolean) {
        DialogHolder.getDialog().dismiss()
        if (noInternet) {
            showToastResource(R.string.e_inernet)
        } else if (error != null) {
            showToastMessage(error.toString())
        } else if (e is SocketException) {
            showToastMessage(e.message ?: e.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initialize, since every view lookup there depends on it
        // and the cache keeps what it finds.
        setContentView(R.layout.activity_add_new_address)
        initialize()
    }

    /**
     * Request code for the location permission; the map screen itself is started with request code
     * 200.
     */
    val locationPermissionRequestCode = 1

    /**
     * Only the code sent with the location permission request is handled. A denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            locationPermissionRequestCode -> {
                // An empty result array counts as not granted.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val mapsIntent = Intent(this, MapsActivity::class.java)
                    startActivityForResult(mapsIntent, 200)
                }
                return
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the map request is handled, and any returned data is accepted whatever the result
        // code; the typed address, zone and area sections are hidden and the map address is shown
        // in its own field.
        if (requestCode == 200 && data != null) {
            (findViewCached(R.id.cons_address) as RelativeLayout).visibility = View.VISIBLE
            (findViewCached(R.id.txt_use_geo) as ConstraintLayout).visibility = View.GONE
            (findViewCached(R.id.txt_shipping_address) as MyAppBold).visibility = View.GONE
            (findViewCached(R.id.relative_address) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.relative_city) as RelativeLayout).visibility = View.GONE
            // When the extra is present, mapAddress becomes non-null and every later submit, retry
            // and add result takes the map branch.
            mapAddress = data.getStringExtra("mapaddress")
            (findViewCached(R.id.edt_txt_addres) as EditText).setText(mapAddress)
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                // Opens the map address field for editing so it can be corrected before
                // submitting.
                R.id.button_edit_address_page -> {
                    (findViewCached(R.id.edt_txt_addres) as EditText).requestFocus()
                    (findViewCached(R.id.edt_txt_addres) as EditText).isEnabled = true
                    (findViewCached(R.id.edt_txt_addres) as EditText).setSelection(0)
                    (findViewCached(R.id.edt_txt_addres) as EditText).setRawInputType(InputType.TYPE_CLASS_TEXT)
                    (findViewCached(R.id.edt_txt_addres) as EditText).setTextIsSelectable(true)
                }
                R.id.img_header -> {
                    onBackPressed()
                }

                // Retry on the offline panel, which only a failed add shows, resends the current form
                // as a new address, with the map address and no area when one was chosen. It skips
                // the checks done for txt_payment_address.
                R.id.retry -> {
                    // Shows the progress dialog that the error callbacks dismiss.
                    DialogHolder.showDialog(this, true)
                    customerName = (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text
                    presenter.addAddress(userId, userType, customerName, (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString(),
                            mapAddress ?: (findViewCached(R.id.et_add_address) as TextInputEditText).text.toString(), defaultFlag!!, if (mapAddress == null) selectedAreaId else "", cityId,
                            (findViewCached(R.id.et_email_address) as TextInputEditText).text.toString())
                }
                // Without the fine location permission it is requested first and the map opens
                // from onRequestPermissionsResult; with it, the map opens at once.
                R.id.txt_use_geo -> {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), locationPermissionRequestCode)

                    } else {
                        val mapsIntent = Intent(this, MapsActivity::class.java)
                        startActivityForResult(mapsIntent, 200)
                    }
                }
                // Checks in a fixed order and stops at the first failure with a single toast:
                // first name, last name, email present, email format, phone, then, without a map
                // address, typed address and zone with area.
                R.id.txt_payment_address -> {
                    if (defaultFlag == null) {
                        // Covers a checkbox never touched, so the defaultFlag!! calls below cannot
                        // fail on this path.
                        defaultFlag = "0"
                    }
                    if (!TextUtils.isEmpty((findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString())) {
                        if (!TextUtils.isEmpty((findViewCached(R.id.et_lastname_address) as TextInputEditText).text.toString())) {
                            if (!TextUtils.isEmpty((findViewCached(R.id.et_email_address) as TextInputEditText).text.toString())) {
                                val email = (findViewCached(R.id.et_email_address) as TextInputEditText).text.toString()
                                val emailRegex = """^[_A-Za-z0-9-\+]+(\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\.[A-Za-z0-9]+)*(\.[A-Za-z]{2,})$""".toRegex()
                                if (email.matches(emailRegex)) {
                                    if (!TextUtils.isEmpty((findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString())) {
                                        // With no map address, the typed address and a real zone
                                        // with an area picked are required. A map address skips
                                        // these checks and sends "" as the area id.
                                        if (mapAddress == null) {
                                            if (!TextUtils.isEmpty((findViewCached(R.id.et_add_address) as TextInputEditText).text.toString())) {
                                                // The zone must have been reported and not be the
                                                // prompt placeholder, and an area must have been
                                                // picked; otherwise the city error shows.
                                                if (::selectedZoneName.isInitialized && selectedZoneName != getString(R.string.zone) && ::selectedAreaId.isInitialized) {
                                                    // A non-"0" id updates and "0" adds. The argument
                                                    // orders differ: update takes cityId and shipAddrId
                                                    // before the flag and area id, while add takes the
                                                    // flag and area id before cityId.
                                                    if (shipAddrId != "0") {
                                                        // Example: "Ann" and "Lee" give "Ann Lee"; since the
                                                        // last name is required, the space is always there
                                                        // for initialize to split on when editing.
                                                        customerName = (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text
                                                        presenter.updateAddress(userId, userType, customerName, (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString(),
                                                                (findViewCached(R.id.et_add_address) as TextInputEditText).text.toString(), cityId, shipAddrId, defaultFlag!!,
                                                                selectedAreaId, (findViewCached(R.id.et_email_address) as TextInputEditText).text.toString())
                                                    } else {
                                                        customerName = (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text
                                                        presenter.addAddress(userId, userType, customerName, (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString(),
                                                                (findViewCached(R.id.et_add_address) as TextInputEditText).text.toString(), defaultFlag!!, selectedAreaId, cityId,
                                                                (findViewCached(R.id.et_email_address) as TextInputEditText).text.toString())

                                                    }
                                                } else {
                                                    showToastMessage(getString(R.string.er_city))
                                                }
                                            } else {
                                                showToastMessage(getString(R.string.er_address))
                                            }
                                        } else {
                                            // The map address as it stands in its field, edited or not.
                                            mapAddress = (findViewCached(R.id.edt_txt_addres) as EditText).text.toString()
                                            // cityId goes out as it stands, "" when no zone was
                                            // chosen before the map hid the zone section.
                                            if (shipAddrId != "0") {
                                                customerName = (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text
                                                presenter.updateAddress(userId, userType, customerName, (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString(),
                                                        mapAddress!!, cityId, shipAddrId, defaultFlag!!, "",
                                                        (findViewCached(R.id.et_email_address) as TextInputEditText).text.toString())

                                            } else {
                                                customerName = (findViewCached(R.id.et_firstname_address) as TextInputEditText).text.toString() + " " + (findViewCached(R.id.et_lastname_address) as TextInputEditText).text
                                                presenter.addAddress(userId, userType, customerName, (findViewCached(R.id.et_phone_address) as TextInputEditText).text.toString(),
                                                        mapAddress!!, defaultFlag!!, "",
                                                        cityId, (findViewCached(R.id.et_email_address) as TextInputEditText).text.toString())

                                            }

                                        }
                                    } else {
                                        showToastMessage(getString(R.string.er_mobile))
                                    }
                                } else {
                                    showToastMessage(getString(R.string.e_invalidemail))
                                }
                            } else {
                                showToastMessage(getString(R.string.er_email))
                            }
                        } else {
                            showToastMessage(getString(R.string.er_lastname))
                        }
                    } else {
                        showToastMessage(getString(R.string.er_firstname))
                    }
                }

            }
        }
    }
}
