/*
 * Runs a sign-up screen: it wires click handlers onto views it finds through an id-to-view cache
 * that fills on first use, keeps the gender and terms choices as local state, and checks the form
 * fields in a fixed order before handing them to the presenter. The presenter answers through
 * onRegistered, showError and onCmsLoaded, and each of these dismisses the shared progress dialog
 * that was shown before the request. A status of 200 opens the login screen, passing on the
 * from_splash flag, and closes this one. The terms link loads a CMS page and opens one of two web
 * screens.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.signup

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.production.qtsouq.R

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import app.base.BaseMvpActivity
import app.network.ApiError
import app.register.RegisterPresenterImpl
import app.register.RegisterView
import app.register.SignupPresenter
import app.util.DialogHolder
import app.util.PrefsStore
import i.a.a.a.a.e.cms.CmsCallback

import java.net.SocketException

import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.webview.ShowWebView
import dalmelio.admin.example.tejinder.dalmelio.flow.webview.WebviewActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * It implements RegisterView so the presenter can call back into it, and one OnClickListener
 * handles every clickable view by its id.
 */
class SignupActivity : BaseMvpActivity<RegisterView, SignupPresenter>(), RegisterView, View.OnClickListener, CmsCallback {

    private lateinit var session:PrefsStore
    private var termsAccepted = false
    private lateinit var deviceId:String
    /**
     * This field and the two after it are set only by onCmsLoaded, from the first CMS entry.
     */
    private var pageUrl:String? = null
    private var pageDescription:String ?= null
    private lateinit var pageName:String
    /**
     * Together with femaleSelected, at most one of the two is true, because selecting one side in
     * onClick always clears the other.
     */
    var maleSelected = false
    var femaleSelected = false
    /**
     * This flag is set only when the region lookup in validatePhoneNumber throws; the submit
     * branch reads it and resets it.
     */
    private var phoneError: Boolean = false
    override val presenter: SignupPresenter = RegisterPresenterImpl()
    private var termsValue: String = "0"
    /**
     * An empty value means no gender is chosen, and it is sent that way to register.
     */
    private var gender: String = ""
    /**
     * It maps layout ids to their views and is filled lazily by getCachedView.
     */
    var viewCache: HashMap<Int, View>? = null
    /**
     * The status is compared as text: "200" succeeds, "201" shows the response's error field, and
     * any other status shows its message field.
     */
    override fun onRegistered(status: StatusModel) {
        getCachedView(R.id.sign_no_internet).visibility =View.GONE
        getCachedView(R.id.sign_up_nested).visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (status.status.toString().equals("200")){
            showToastMessage(status.status_Response.message)
            // The from_splash extra is forwarded with a default of false, so the login screen sees
            // the same entry flag as this one.
            startActivity(Intent(this, LoginActivity::class.java).putExtra("from_splash", intent.getBooleanExtra("from_splash", false)))
            finish()
        }
        else  if (status.status.toString().equals("201")){
            showToastMessage(status.status_Response.error)
        } else {

            showToastMessage(status.status_Response.message)
        }
    }

    private fun initViews() {
        session= PrefsStore(this)
        // The ANDROID_ID is stored in prefs, and register later reads it back from
        // session.deviceId rather than from this field.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.setDeviceId(deviceId)
        (getCachedView(R.id.txt_title) as MyAppBold).text = getString(R.string.txt_signup)
        (getCachedView(R.id.img_header) as ImageView).setImageResource(R.drawable.ic_close)
        getCachedView(R.id.img_header).setOnClickListener(this)
        getCachedView(R.id.l_sign_in).setOnClickListener(this)
        getCachedView(R.id.txt_signup).setOnClickListener(this)
        getCachedView(R.id.sign_check_click).setOnClickListener(this)
        getCachedView(R.id.sign_up_terms_condition).setOnClickListener(this)
        getCachedView(R.id.r1).setOnClickListener(this)
        getCachedView(R.id.r2).setOnClickListener(this)
    }

    private fun isPhoneValid(s: CharSequence): Boolean {
        // This is a loose Patterns.PHONE check that runs before the stricter libphonenumber check;
        // empty input returns false.
        return if (!TextUtils.isEmpty(s)) Patterns.PHONE.matcher(s).matches() else false
    }

    /**
     * It returns true only when libphonenumber parses the number for the calling code's region and
     * judges it valid. On an invalid number it shows its own toast, and on a parse failure it
     * shows none.
     */
    fun validatePhoneNumber(callingCode: String, phoneNumber: String): Boolean {
        var regionCode: String? = null
        var phoneUtil: PhoneNumberUtil? = null
                try {

            // A new PhoneNumberUtil is created on every call.
            phoneUtil = PhoneNumberUtil.createInstance(this)
            // The calling code is turned into an Int first, so "+974" becomes 974. A failure here
            // sets phoneError, which makes onClick abandon the submit.
            regionCode = phoneUtil.getRegionCodeForCountryCode(callingCode.toInt())
        } catch (e: Exception) {
            phoneError = true
            e.printStackTrace()
        }
        // If the region lookup failed, regionCode stays null and parse then only accepts numbers written
        // with a leading plus and calling code.
        try {

            val numberProto = phoneUtil!!.parse(phoneNumber, regionCode)

            return if (phoneUtil.isValidNumber(numberProto)) {
                phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                true
            } else
            {
                Toast.makeText(this,resources.getString(R.string.validphonenumber),Toast.LENGTH_LONG).show()
                false
            }

        } catch (e: NumberParseException) {
            // A parse failure returns false without a toast, so the caller's inmobile toast is the
            // only message the user sees.
            System.err.println(e)
            return false
        }

    }

    /**
     * The cases are checked in priority order: the noInternet flag, then an ApiError, then a
     * SocketException, then the throwable's message.
     */
    override fun showError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (noInternet) {
            getCachedView(R.id.sign_no_internet).visibility =View.VISIBLE
            getCachedView(R.id.sign_up_nested).visibility = View.GONE
            (getCachedView(R.id.txt_product_2) as MyAppBold).text = getString(R.string.no_internet)
        } else if (null != apiError) {
            showToastMessage(apiError.toString())
        } else if (throwable is SocketException
        ){
            // This uses the same offline panel as noInternet but sets different text.
            getCachedView(R.id.sign_no_internet).visibility =View.VISIBLE
            getCachedView(R.id.sign_up_nested).visibility = View.GONE
            (getCachedView(R.id.txt_product_2) as MyAppBold).text = getString(R.string.e_internet)
        }
        else {
            showToastMessage(throwable.message ?: throwable.toString())
        }
    }
    /**
     * Null or non-200 responses only dismiss the dialog and open nothing.
     */
    override fun onCmsLoaded(cmsResponse: StatusModel?) {
        DialogHolder.progressDialog.dismiss()

        if (cmsResponse!=null){
            if (cmsResponse.status.toString().equals("200")){
                pageUrl= cmsResponse.status_Response.cms_info[0].page_url
                pageDescription =  cmsResponse.status_Response.cms_info[0].page_description
                pageName =  cmsResponse.status_Response.cms_info[0].page_name

                // A page with a non-empty description is rendered from text in WebviewActivity.
                // Otherwise ShowWebView loads page_url.
                if (!TextUtils.isEmpty(pageDescription)){
                    val intent = Intent(this, WebviewActivity::class.java)
                    intent.putExtra("description",pageDescription)
                    intent.putExtra("page_name",pageName)
                    startActivity(intent)
                }
                else{
                    val intent = Intent(this, ShowWebView::class.java)
                    intent.putExtra("page_url",pageUrl)
                    intent.putExtra("page_name",pageName)
                    startActivity(intent)

                }

            }


        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_header -> finish()
            R.id.l_sign_in -> {
                startActivity(Intent(this, LoginActivity::class.java).putExtra("from_splash", intent.getBooleanExtra("from_splash", false)))
                finish()
            }
            // The male tile toggles. Selecting it sets gender and greys the female tile. Tapping
            // it again clears gender and leaves both tiles grey.
            R.id.r1->{
                if (!maleSelected){
                    gender=getString(R.string.txt_male)
                    (getCachedView(R.id.img_male) as ImageView).setImageResource(R.drawable.ic_male)
                    getCachedView(R.id.r1).background=resources.getDrawable(R.drawable.primary_background)
                    (getCachedView(R.id.img_female) as ImageView).setImageResource(R.drawable.ic_female)
                    getCachedView(R.id.r2).background=resources.getDrawable(R.drawable.gray_background)
                    maleSelected = true
                    femaleSelected = false
                }
                else {
                    gender=""
                    maleSelected = false
                    (getCachedView(R.id.img_male) as ImageView).setImageResource(R.drawable.ic_gray_male)
                    (getCachedView(R.id.img_female) as ImageView).setImageResource(R.drawable.ic_female)
                    getCachedView(R.id.r2).background=resources.getDrawable(R.drawable.gray_background)
                    getCachedView(R.id.r1).background=resources.getDrawable(R.drawable.gray_background)

                }
            }
            // The female tile mirrors r1. For example, tapping r1 and then r2 leaves
            // femaleSelected true, maleSelected false and gender set to the female string.
            R.id.r2->{
                if (!femaleSelected){
                    gender=getString(R.string.txt_female)
                    femaleSelected = true
                    maleSelected = false
                    (getCachedView(R.id.img_male) as ImageView).setImageResource(R.drawable.ic_gray_male)
                    (getCachedView(R.id.img_female) as ImageView).setImageResource(R.drawable.ic_female_primary)
                    getCachedView(R.id.r2).background=resources.getDrawable(R.drawable.primary_background)
                    getCachedView(R.id.r1).background=resources.getDrawable(R.drawable.gray_background)

                }
                else{
                    gender=""
                    (getCachedView(R.id.img_male) as ImageView).setImageResource(R.drawable.ic_gray_male)
                    (getCachedView(R.id.img_female) as ImageView).setImageResource(R.drawable.ic_female)
                    femaleSelected = false
                    getCachedView(R.id.r2).background=resources.getDrawable(R.drawable.gray_background)
                    getCachedView(R.id.r1).background=resources.getDrawable(R.drawable.gray_background)

                }

            }
            R.id.sign_up_terms_condition->{
                // The dialog is shown before the request, and onCmsLoaded or showError dismisses
                // it.
                DialogHolder.showProgressDialog(this@SignupActivity, true)
                presenter.loadCmsPage(session.userToken.toString(),"terms-and-conditions")
            }
            // The checkbox toggles, and termsValue mirrors termsAccepted as the string "1" or "0",
            // which is what gets sent to register.
            R.id.sign_check_click-> {
                if (termsAccepted) {
                    termsValue = "0"
                    termsAccepted = false
                    (getCachedView(R.id.sign_check_click) as ImageView).setImageResource(R.drawable.ic_select)
                } else {
                    termsValue = "1"
                    termsAccepted = true
                    (getCachedView(R.id.sign_check_click) as ImageView).setImageResource(R.drawable.ic_selected)

                }
            }
            R.id.txt_signup -> {

                // The checks run in order, and the first one that fails shows a toast and ends the
                // click. The name check passes if either the first or last name is non-empty once
                // trimmed.
                if (TextUtils.isEmpty((getCachedView(R.id.et_name) as TextInputEditText).text.toString().trim())
                    && TextUtils.isEmpty((getCachedView(R.id.et_lastname) as TextInputEditText).text.toString().trim())
                ) {
                    showToastResource(R.string.e_name)
                } else if (TextUtils.isEmpty((getCachedView(R.id.e_email) as TextInputEditText).text.toString().trim())) {
                    showToastResource(R.string.e_email)
                } else if (!(getCachedView(R.id.e_email) as TextInputEditText).text.toString()
                        .matches(Regex("""^[_A-Za-z0-9-\+]+(\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\.[A-Za-z0-9]+)*(\.[A-Za-z]{2,})$"""))
                ) {
                    showToastMessage(getString(R.string.e_invalidemail))
                }
                else if (TextUtils.isEmpty((getCachedView(R.id.edt_signup_password) as TextInputEditText).text.toString().trim())) {
                    showToastResource(R.string.e_password)
                } else if ((getCachedView(R.id.edt_signup_password) as TextInputEditText).text.toString().length < 5)
                {
                    // The length check uses the untrimmed text, so "abcd" fails here.
                    showToastResource(R.string.minimumlen)
                }
                else if (!(getCachedView(R.id.edt_signup_password) as TextInputEditText).text.toString().matches(
                        Regex("""^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[@#$%^&+=!])(?=\S+$).{4,}$""")))
                    {
                        // This pattern requires a digit, a letter and one of @#$%^&+=!, and no
                        // whitespace. "abc12" passes the length check but fails here, and it gets
                        // the same minimumlen toast.
                        showToastResource(R.string.minimumlen)
                }
                else if (TextUtils.isEmpty((getCachedView(R.id.edt_signup_password_confirm) as TextInputEditText).text.toString().trim())) {
                    showToastMessage(getString(R.string.e_con_password))
                } else if ((getCachedView(R.id.edt_signup_password) as TextInputEditText).text.toString() !=
                    (getCachedView(R.id.edt_signup_password_confirm) as TextInputEditText).text.toString()
                ) {
                    // The two passwords are compared exactly and untrimmed.
                    showToastMessage(getString(R.string.e_con_password1))
                }
                else if ((getCachedView(R.id.et_phone) as TextInputEditText).text.toString().isEmpty()) {
                    showToastMessage(getString(R.string.er_mobile))
                }
               else if (!isPhoneValid((getCachedView(R.id.et_phone) as TextInputEditText).text.toString())) {
                    // an unmatched phone pattern is ignored without a message
                }
                else  if((getCachedView(R.id.et_phone) as TextInputEditText).text.toString().length>0){
                    // The calling code is fixed, so the number is read in that code's region
                    // unless it carries its own leading plus and code.
                    val isPhoneNumber=  validatePhoneNumber("+974",(getCachedView(R.id.et_phone) as TextInputEditText).text.toString())
                    // The flag is reset before returning, so the next tap validates from a clean
                    // state. This submit ends without a message.
                    if (phoneError) {
                        phoneError = false
                        return
                    }
                    if (isPhoneNumber) {
                        // A valid phone number still requires the terms box to be ticked, which is
                        // checked through termsValue.
                        if (termsValue == "1"){
                            DialogHolder.showProgressDialog(this, true)
                            // The arguments are passed in order: first name, email, password,
                            // confirmation, phone, gender (which may be empty), the stored device
                            // id and FCM token, the constant "2", termsValue and last name. The
                            // progress dialog is dismissed by onRegistered or showError.
                            presenter.register(
                                (getCachedView(R.id.et_name) as TextInputEditText).text.toString(),
                                    (getCachedView(R.id.e_email) as TextInputEditText).text.toString(),
                                (getCachedView(R.id.edt_signup_password) as TextInputEditText).text.toString(),
                                (getCachedView(R.id.edt_signup_password_confirm) as TextInputEditText).text.toString(),
                                    (getCachedView(R.id.et_phone) as TextInputEditText).text.toString(),
                                gender,
                                session.deviceId.toString(),
                                session.fcmToken.toString(),
                                "2",
                            termsValue,
                                (getCachedView(R.id.et_lastname) as TextInputEditText).text.toString()

                            )
                        }
                        else
                            showToastResource(R.string.acceptterms)



                    }
                    else{
                        // When the number parses but is invalid, validatePhoneNumber has already
                        // shown its own toast, so this second toast follows it.
                        Toast.makeText(this,getString(R.string.inmobile),Toast.LENGTH_LONG).show()
                    }
                }
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because getCachedView resolves views with
        // findViewById on it.
        setContentView(R.layout.activity_sign_up_new)
        initViews()
    }
    /**
     * The map is created on first use. Each id is looked up with findViewById once and then served
     * from the cache. The `!!` throws if the id is not in the current layout.
     */
    fun getCachedView(item : Int) : View{
        if (viewCache == null)viewCache = HashMap()
        var view = viewCache!!.get(item)
        if (view==null){
            view = findViewById(item)
            viewCache!!.put(item,view)
        }
        return view!!
    }

}
