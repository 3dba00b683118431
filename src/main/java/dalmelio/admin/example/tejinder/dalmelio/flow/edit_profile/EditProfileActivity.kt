/*
 * Edits the user's profile: the screen is filled from intent extras and the stored prefs, and the
 * checked form goes to the presenter, which answers through onProfileUpdated or onError. The
 * gender picker keeps its state in genderCode and genderIndex, so the last choice is preselected
 * when the dialog opens again. A successful save writes the returned values into PrefsStore, sets
 * AppConfig.profileEdited and closes the screen. Network failures swap the form for a no-internet
 * panel, and its retry button resends the current field values.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.edit_profile

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import app.base.BaseMvpActivity
import app.common.ViewIds
import app.network.ApiError
import app.registration.RegistrationContract
import app.registration.RegistrationPresenter
import app.registration.RegistrationView
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import kotlinx.android.synthetic.main.activity_edit_profile.*
import dalmelio.admin.example.tejinder.dalmelio.helper.MyApp
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Edit-profile screen. It fills the form from intent extras and stored prefs, checks the fields in
 * order, then sends them all through presenter.updateProfile. The first failing check shows a toast and
 * stops.
 */
class EditProfileActivity : BaseMvpActivity<RegistrationView, RegistrationContract>(), RegistrationView, View.OnClickListener {

    /**
     * Built as soon as the activity is created; the base class is given this presenter as its MVP
     * contract.
     */
    override val presenter: RegistrationContract = RegistrationPresenter()
    lateinit var session: PrefsStore
    internal var firstName: String? = null
    internal var lastName: String? = null
    internal var gender: String? = null
    internal var dob: String? = null
    internal var mobileNumber: String? = null
    /**
     * Holds either the gender label from the intent or the picker's code "1" or "2". It starts as
     * an empty string, not null.
     */
    internal var genderCode: String? = ""
    /**
     * -1 means no item is preselected when the gender dialog opens; 0 is the male item and 1 the
     * female item.
     */
    internal var genderIndex: Int? = -1
    /**
     * Only ever gets "+974", and only when the list is empty; nothing else in this class reads it.
     */
    internal var countryCodes: MutableList<String> = arrayListOf()
    lateinit var deviceId: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        initViews()
    }

    fun initViews() {
        session = PrefsStore(this)
        // The ANDROID_ID is written to prefs on every launch of this screen.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceId)
        val mTitle = findViewById<MyAppBold>(ViewIds.txt_title)
        mTitle.text = getString(R.string.txt_myprofile)
        // The country-code extra is read, but its value is not kept.
        intent.let {
            firstName = it.getStringExtra("firstname")
            lastName = it.getStringExtra("lastname")
            gender = it.getStringExtra("usergender")
            dob = it.getStringExtra("userdob")
            mobileNumber = it.getStringExtra("usermobileno")
            it.getStringExtra("usercountrycode")
        }

        et_firstname.setText(firstName)
        et_lastname.setText(lastName)
        // The gender text is shown as given, and it also seeds genderCode, so the picker can match
        // it against the male or female label.
        if (!TextUtils.isEmpty(gender)) {
            val txt_gender = findViewById<MyApp>(ViewIds.txt_select_gender)
            txt_gender.text = gender
            genderCode = gender
        }
        if (!TextUtils.isEmpty(dob)) {
            val txt_dob = findViewById<MyApp>(ViewIds.txt_dob)
            txt_dob.text = dob
        }
        // A stored email locks the field, so the user can edit it only when prefs hold no email
        // yet.
        if (session.getEmail().toString().isNotEmpty()) {
            et_email.isEnabled = false
        } else {
            et_email.isEnabled = true
        }
        et_email.setText(session.getEmail().toString())
        // The intent must carry usermobileno, because a missing extra throws here. The "+974-"
        // prefix is removed, so only the local number is editable.
        et_phone.setText(mobileNumber!!.replace("+974-", ""))
        txt_select_gender.setOnClickListener(this)
        txt_dob.setOnClickListener(this)
        txt_update_profile.setOnClickListener(this)
        img_header.setOnClickListener(this)
        retry.setOnClickListener(this)
        if (countryCodes.size == 0) {
            countryCodes.add("+974")
        }
    }

    fun setGenderIndex(flag: Int?) {
        genderIndex = flag
    }

    fun setGenderCode(code: String?) {
        genderCode = code
    }


    /**
     * The form and scroll view are shown again and the progress dialog is closed before the
     * response is checked, so a failed earlier request's no-internet panel is cleared too. A null
     * response does nothing beyond this.
     */
    override fun onProfileUpdated(response: StatusModel?) {
        no_internet_update_profile.visibility = View.GONE
        layout_main_update_profile.visibility = View.VISIBLE
        checkout_scrollview.visibility = View.VISIBLE
        DialogHolder.getProgressDialog().dismiss()
        if (response != null) {
            // The status is compared as text, so only a status whose string form is exactly "200"
            // counts as success.
            if (response.status.toString() == "200") {
                showToastMessage(response.status_Response.message)
                session.setName(response.status_Response.first_name + " " + response.status_Response.last_name)
                // The phone is stored without its "+974-" prefix, which matches how initViews
                // shows it.
                session.setPhoneNumber(response.status_Response.mobile_number.replace("+974-", ""))
                session.setProfilePercent(response.status_Response.profile_percent.toString())
                session.setGender(response.status_Response.gender)
                session.setEmail(response.status_Response.user_email)
                session.setDateOfBirth(response.status_Response.dob)
                // This global flag is set before finish(), so whichever screen reads it next can
                // tell the profile changed.
                AppConfig.profileEdited = true
                finish()
            } else {
                // On any non-200 status the server's message is shown in a dialog that can't be
                // cancelled, and the screen stays open for corrections.
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.txt_Alert))
                builder.setMessage(response.status_Response.message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.txt_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                val alertDialog = builder.create()
                alertDialog.show()
            }
        }

    }

    /**
     * The update button runs its checks in this order: first name, last name, email (empty, then
     * pattern), phone, birth date, gender. The first failure shows its toast and returns, so at
     * most one error appears per tap.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            /*Update Profile Button*/
            R.id.txt_update_profile -> {
                if (TextUtils.isEmpty(et_firstname.text.toString())) {
                    showToastMessage(getString(R.string.er_firstname))
                    return
                }
                if (TextUtils.isEmpty(et_lastname.text.toString())) {
                    showToastMessage(getString(R.string.er_lastname))
                    return
                }

                if (TextUtils.isEmpty(et_email.text.toString())) {
                    showToastMessage(getString(R.string.er_email))
                    return
                } else {
                    // The local part must begin with a letter, or with digits followed by a
                    // letter. A final part of at least two letters or digits must follow the @
                    // domain.
                    val emailpattern =
                        "^(([A-Za-z]|[A-Za-z]+[0-9]|[0-9]+[A-Za-z])[A-Za-z0-9]+.*)@[a-zA-Z0-9-]+((?![a-zA-Z0-9-]).[a-zA-Z0-9-]+)*.[a-zA-Z0-9]{2,}\$"
                        if (!et_email.text.toString().matches(emailpattern.toRegex())) {
                        showToastMessage(getString(R.string.e_invalidemail))
                        return
                    }
                }
                /*show error msg when mobile number field is empty*/
                if (TextUtils.isEmpty(et_phone.text.toString())) {
                    showToastMessage(getString(R.string.er_mobile))
                    return
                }



                // Date and gender count as unset while their TextViews still show the hint text,
                // because the pickers are the only way they change.
                if (txt_dob.text.toString() == getString(R.string.hint_dob)) {
                    showToastMessage(getString(R.string.er_dob))
                    return
                }
                if (txt_select_gender.text.toString() == getString(R.string.hint_gender)) {
                    showToastMessage(getString(R.string.er_gender))
                    return
                }

                // The gender label shown on screen is sent, not genderCode. The token is read from
                // prefs at send time.
                DialogHolder.showProgress(this, true)
                presenter.updateProfile(et_firstname.text.toString(), et_lastname.text.toString(), et_phone.text.toString(),
                    txt_select_gender.text.toString(), txt_dob.text.toString(), et_email.text.toString(), session.getUserToken().toString())

            }
            /*to choose dob button*/
            R.id.txt_dob -> {
                val c = Calendar.getInstance()
                var year = c.get(Calendar.YEAR)
                var month = c.get(Calendar.MONTH)
                var day = c.get(Calendar.DAY_OF_MONTH)
                // The dialog opens on today. The listener ignores the picker's view and formats
                // the chosen date itself.
                val datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year1, monthOfYear, dayOfMonth ->
                    day = dayOfMonth
                    // DatePicker months are zero-based, so March comes in as 2 and is shown as 3.
                    // Day and month have no zero padding, for example 5/3/ then the year.
                    month = monthOfYear + 1
                    year = year1

                    txt_dob.text = "$day/$month/$year"
                }, year, month, day)

                datePicker.datePicker.maxDate = System.currentTimeMillis()
                // The calendar goes back 18 years and then one more day, so the latest pickable
                // date is the day before the user's 18th birthday if born today.
                c.set(year, month, day)
                c.add(Calendar.YEAR, -18)
                c.add(Calendar.DAY_OF_MONTH, -1)
                val newDate = c.time
                val sdf = SimpleDateFormat("dd/MM/yyyy")
                println(sdf.format(newDate))
                // This limit replaces the earlier limit of the current time, so at least 18 years
                // and a day have to have passed.
                datePicker.datePicker.maxDate = c.timeInMillis
                datePicker.show()
            }
            /*To Select Gender*/
            R.id.txt_select_gender -> {
                /*Based on genderCode I'm changing genderIndex value*/

                if (genderCode.equals(getString(R.string.hint_gender))) {
                    genderIndex = -1

                } else if (genderCode.equals(getString(R.string.txt_male))) {
                    genderIndex = 0

                } else if (genderCode.equals(getString(R.string.txt_female))) {
                    genderIndex = 1

                }
                // After a pick, genderCode holds "1" or "2", which matches none of the labels
                // above, so genderIndex keeps the value set by setGenderIndex and preselects that
                // item.
                val items = arrayOf<CharSequence>(getString(R.string.txt_male), getString(R.string.txt_female))
                val builder = AlertDialog.Builder(this)

                builder.setTitle(getString(R.string.hint_gender))
                builder.setCancelable(true)
                // genderIndex is never set to null in this class, so the non-null assertion holds;
                // -1 opens the list with nothing checked.
                builder.setSingleChoiceItems(items, genderIndex!!, DialogInterface.OnClickListener { dialog, item ->
                    if (items[item] == getString(R.string.txt_male)) {
                        // The dialog closes only when the tapped item matches one of the two
                        // labels, which it always does here.
                        setGenderCode("1")
                        setGenderIndex(0)
                        txt_select_gender.text = getString(R.string.txt_male)
                        dialog.dismiss()

                    } else if (items[item] == getString(R.string.txt_female)) {
                        setGenderCode("2")
                        setGenderIndex(1)
                        txt_select_gender.text = getString(R.string.txt_female)
                        dialog.dismiss()
                    }
                })
                builder.show()
            }

            // The header image acts as the back button.
            R.id.img_header -> onBackPressed()
            /*when no internet and retry button is clicked*/
            R.id.retry -> {
                // Retry resends whatever the fields hold now, without running the update button's
                // checks again.
                DialogHolder.showProgress(this, true)
                presenter.updateProfile(et_firstname.text.toString(), et_lastname.text.toString(), et_phone.text.toString(),
                    txt_select_gender.text.toString(), txt_dob.text.toString(), et_email.text.toString(), session.getUserToken().toString())
            }

        }
    }

    /**
     * The progress dialog is dismissed first, so it closes on every failure path.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        // The order matters: the no-internet flag wins over an API error, and a SocketException
        // with no apiError also shows the offline panel rather than a toast.
        when {
            noInternet -> {
                checkout_scrollview.visibility = View.GONE
                no_internet_update_profile.visibility = View.VISIBLE
                layout_main_update_profile.visibility = View.GONE
            }
            apiError != null -> showToastMessage(apiError.toString())
            throwable is SocketException -> {
                checkout_scrollview.visibility = View.GONE
                no_internet_update_profile.visibility = View.VISIBLE
                layout_main_update_profile.visibility = View.GONE
            }
            else -> showToastMessage(throwable.message ?: throwable.toString())
        }
    }


}
