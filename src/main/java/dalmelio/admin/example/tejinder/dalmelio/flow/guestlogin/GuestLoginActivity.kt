/*
 * Collects a guest's name, email and phone number, checks them, and forwards them together with
 * checkout details to the OTP screen. onCreate calls loadIntentExtras, which copies the order
 * values the caller passed into fields, wires the click listeners and sets a default dialling
 * code. For the login button, onClick runs a chain of checks and stops at the first failure: name,
 * email, email format, phone presence, Patterns.PHONE, then libphonenumber validity for
 * selectedItem. Only when all pass does it start OTPActivity with the form and every stored order
 * value. onItemSelected replaces selectedItem and the phone length limit, and the sign-in link
 * hands over to LoginActivity and closes this screen.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.guestlogin

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.production.qtsouq.R

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

import android.support.v7.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_guest_user.*

import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity

class GuestLoginActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * validatePhoneNumber sets this when creating the phone utility or parsing the country code
     * throws. onClick reads it right after the call and resets it, so such a failure skips the OTP
     * step for that tap only.
     */
    private var hasPhoneError: Boolean = false

    /**
     * The dialling code used for validation and forwarded to OTPActivity. loadIntentExtras sets it
     * to "+974", and onItemSelected replaces it.
     */
    lateinit var selectedItem: String
    /**
     * This field and the order fields below are copied from the starting intent in
     * loadIntentExtras. They are forwarded unchanged under the same keys they arrived with,
     * including the lower-case "deliverycharge" and "codavailable".
     */
    lateinit var noOfItems: String
    var deliveryCharge: String? = null
    lateinit var subTotalAmount: String
    lateinit var couponAmount: String
    lateinit var totalAmount: String
    var deliveryId: String? = null
    var scheduleDate: String? = null
    var scheduleTime: String? = null
    var couponId: String? = null
    var couponCode: String? = null
    var purchaseType: String? = null
    lateinit var codAvailable: String
    private var quantity: String? = null
    private var sizeId: String? = null
    private val countryCodes = mutableListOf<String>()

    /**
     * True only for non-empty text that Patterns.PHONE matches in full. It is a loose shape check
     * that runs before the stricter libphonenumber check.
     */
    private fun CharSequence.isValidPhone(): Boolean =
            !TextUtils.isEmpty(this) &&
                    Patterns.PHONE.matcher(this).matches()

    // Resolves the region for the country code and checks the number; shows a toast when it is not valid.
    fun validatePhoneNumber(
            countryCode: String,
            phoneNumber: String
    ): Boolean {
        // The first try resolves the region. countryCode is parsed as an integer, so "+974" gives
        // 974, and the library maps that number to a region code.
        var phoneUtil: PhoneNumberUtil? = null
        var phoneNumProto: Phonenumber.PhoneNumber? = null
        var isValid = false
        var regionCode: String? = null
        try {
            phoneUtil = PhoneNumberUtil.createInstance(this)
            regionCode = phoneUtil!!.getRegionCodeForCountryCode(Integer.parseInt(countryCode))
        } catch (e: Exception) {
            hasPhoneError = true
            e.printStackTrace()
        }

        // The number is parsed relative to that region, so a national number such as "55512345" is
        // read under the selected dialling code rather than needing its own prefix.
        try {
            phoneNumProto = phoneUtil!!.parse(phoneNumber, regionCode)
            isValid = phoneUtil.isValidNumber(phoneNumProto)
            if (isValid) {
                phoneUtil.format(phoneNumProto!!, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            } else {
                Toast.makeText(this, resources.getString(R.string.validphonenumber), Toast.LENGTH_LONG)
                        .show()
            }
        } catch (e: NumberParseException) {
            // A parse failure is only printed, isValid stays false, and this method shows no toast
            // for it.
            System.err.println(e)
        }

        return isValid
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_back_arrow -> {
                onBackPressed()
            }
            // Each failing check shows its own toast, in this order: empty name, empty email, bad
            // email format, empty phone. Name, email and phone are trimmed only for the emptiness
            // checks.
            R.id.txt_guest_login -> {
                val name = et_guest_name.text.toString().trim()
                if (name.isNotEmpty()) {
                    val email = et_guest_email_id.text.toString().trim()
                    if (email.isNotEmpty()) {

                        if (et_guest_email_id.text.toString().matches("^(([A-Za-z]|[A-Za-z]+[0-9]|[0-9]+[A-Za-z])[A-Za-z0-9]+.*)@[a-zA-Z0-9-]+((?![a-zA-Z0-9-]).[a-zA-Z0-9-]+)*.[a-zA-Z0-9]{2,}$".toRegex())) {
                            val phoneno = et_guest_phone.text.toString().trim()
                            if (phoneno.isNotEmpty()) {
                                val phonenumber = et_guest_phone.text.toString()
                                if (selectedItem.isNotEmpty() && phonenumber.isNotEmpty()) {
                                    // The libphonenumber validation only runs once Patterns.PHONE
                                    // accepts the text.
                                    if (phonenumber.isValidPhone()) {
                                        val isValid =
                                                validatePhoneNumber(selectedItem, phonenumber)
                                        // A setup failure is consumed here. The flag is cleared so
                                        // the next tap starts fresh, and neither the OTP screen
                                        // nor the invalid-mobile toast follows.
                                        if (hasPhoneError) {
                                            hasPhoneError = false
                                        } else if (isValid) {
                                            // The form values go under "phoneNumber",
                                            // "countryCode", "name" and "email_id". The order
                                            // values follow with the keys they were received
                                            // under.
                                            val otpIntent = Intent(this, OTPActivity::class.java)
                                            otpIntent.putExtra("phoneNumber", et_guest_phone.text.toString())
                                            otpIntent.putExtra("countryCode", selectedItem)
                                            otpIntent.putExtra("name", et_guest_name.text.toString())
                                            otpIntent.putExtra("email_id", et_guest_email_id.text.toString())
                                            otpIntent.putExtra("noOfItems", noOfItems)
                                            otpIntent.putExtra("deliverycharge", deliveryCharge)
                                            otpIntent.putExtra("subTotalAmount", subTotalAmount)
                                            otpIntent.putExtra("couponAmount", couponAmount)
                                            otpIntent.putExtra("totalAmount", totalAmount)
                                            otpIntent.putExtra("deliveryId", deliveryId)
                                            otpIntent.putExtra("scheduleDate", scheduleDate)
                                            otpIntent.putExtra("scheduleTime", scheduleTime)
                                            otpIntent.putExtra("couponId", couponId)
                                            otpIntent.putExtra("couponCode", couponCode)
                                            otpIntent.putExtra("purchaseType", purchaseType)
                                            otpIntent.putExtra("codavailable", codAvailable)
                                            otpIntent.putExtra("quantity", quantity)
                                            otpIntent.putExtra("sizeId", sizeId)
                                            startActivity(otpIntent)
                                        } else {
                                            Toast.makeText(
                                                    this,
                                                    getString(R.string.inmobile),
                                                    Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(this, getString(R.string.er_mobile), Toast.LENGTH_SHORT)
                                        .show()
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.e_invalidemail), Toast.LENGTH_SHORT)
                                    .show()
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.e_email), Toast.LENGTH_SHORT)
                                .show()
                    }

                } else {
                    Toast.makeText(this, getString(R.string.e_name), Toast.LENGTH_SHORT).show()
                }
            }
            // Opens LoginActivity and then finishes this activity, so pressing back from the login
            // screen does not return here.
            R.id.guest_sign_in -> {
                val intent = Intent(this, LoginActivity::class.java)
                startActivityForResult(intent, 1)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_user)
        loadIntentExtras()
    }

    /**
     * The phone field's maximum length follows the length of the selected text. A 4-character code
     * such as "+974" caps the field at 8 characters, and any other length caps it at 10. With a
     * null parent the value becomes the string "null", which also has 4 characters. Assigning
     * filters replaces any filters the field already had.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val value = parent?.getItemAtPosition(position).toString()
        selectedItem = value
        if (value.count() == 4) {
            et_guest_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
        } else {
            et_guest_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        }
    }

    /**
     * Must run after setContentView, because it also looks up the header, title and button views.
     */
    private fun loadIntentExtras() {
        noOfItems = intent.getStringExtra("noOfItems")
        deliveryCharge = intent.getStringExtra("deliverycharge")
        subTotalAmount = intent.getStringExtra("subTotalAmount")
        couponAmount = intent.getStringExtra("couponAmount")
        totalAmount = intent.getStringExtra("totalAmount")
        deliveryId = intent.getStringExtra("deliveryId")
        scheduleDate = intent.getStringExtra("scheduleDate")
        scheduleTime = intent.getStringExtra("scheduleTime")
        couponId = intent.getStringExtra("couponId")
        couponCode = intent.getStringExtra("couponCode")
        purchaseType = intent.getStringExtra("purchaseType")
        codAvailable = intent.getStringExtra("codavailable")
        quantity = intent.getStringExtra("quantity")
        sizeId = intent.getStringExtra("sizeId")

        img_header.setImageResource(R.drawable.ic_close)
        txt_title.text = getString(R.string.guestuser)
        img_back_arrow.setOnClickListener(this)
        txt_guest_login.setOnClickListener(this)
        guest_sign_in.setOnClickListener(this)

        if (countryCodes.isEmpty()) {
            countryCodes.add("+974")
        }

        // This default stays until an adapter view reports a selection. onClick needs selectedItem
        // to be non-empty before it validates the phone.
        selectedItem = "+974"
    }

    /**
     * Leaves selectedItem and the phone length filter as they were.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
