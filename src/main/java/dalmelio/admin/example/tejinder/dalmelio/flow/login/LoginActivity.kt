/*
 * Runs the login screen, which signs a user in by email and password, by Facebook, or by Google
 * through Firebase, and passes the details to the presenter for the server call. Each path shows a
 * progress dialog and then calls a presenter method. The presenter answers through the callback
 * overrides, which dismiss the dialog, store the returned user id, token, cart count, email and
 * name in PrefsStore, and then either open the dashboard or return RESULT_OK. The Facebook path
 * fills the profile fields from a Graph request and asks for an email in a dialog when none comes
 * back. Activity results are split by request code between Google Sign-In and the Facebook
 * callback manager, and network failures swap the form for a no-internet panel until a later
 * success swaps it back.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.production.qtsouq.R

import app.common.ViewIds
import app.base.BaseMvpActivity
import app.mvp.login.RegistrationCallback
import app.mvp.login.RegistrationPresenter
import app.mvp.login.RegistrationView
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore

import java.net.SocketException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

import org.json.JSONException
import org.json.JSONObject

import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.forgot_password.ForgotPasswordActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.signup.SignupActivity
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

/**
 * Acts as its own click listener and its own RegistrationCallback, so every view handler and every
 * server answer lands in this one class.
 */
class LoginActivity : BaseMvpActivity<RegistrationCallback, RegistrationView>(), RegistrationCallback, View.OnClickListener {

    /**
     * The device's ANDROID_ID, read in initViews; it is saved to the session and sent with every
     * login request.
     */
    lateinit var deviceid : String
    /**
     * Receives every login request; its answers come back through onLoginSuccess,
     * onSocialLoginSuccess, onMobileLoginSuccess and onError.
     */
    override var presenter: RegistrationView = RegistrationPresenter()
    lateinit var session: PrefsStore
    /**
     * Tags the Google Sign-In launch so onActivityResult can tell its result apart; any other
     * request code goes to callbackManager.
     */
    private val googleSignInRequestCode = 1
    lateinit var firebaseAuth: FirebaseAuth
    /**
     * Created in initViews and used twice: it is given to the Facebook login button, and
     * onActivityResult hands it every non-Google result.
     */
    var callbackManager: CallbackManager? = null
    lateinit var loginAlertDialog: AlertDialog
    lateinit var mGoogleSignInClient: GoogleSignInClient
    lateinit var mGoogleSignInOptions: GoogleSignInOptions
    /**
     * firstName, lastName, id and gender are set by the Graph callback and reused by
     * showSignupDialog, so that dialog must only appear after they are filled.
     */
    lateinit var firstName: String
    lateinit var lastName: String
    lateinit var id: String
    /**
     * Starts empty and nullable. It is filled from the Graph response or, failing that, typed into
     * the signup dialog; an empty value is what triggers the dialog.
     */
    var email: String? = ""
    lateinit var gender: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
    }

    /**
     * Depends on the layout set in onCreate. The Google client and the FirebaseAuth instance are
     * built here, before any click can reach the handlers that use them.
     */
    private fun initViews() {
        session = PrefsStore(this)
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        session.deviceId = deviceid
        findViewById<MyAppBold>(ViewIds.txt_title).setText(getString(R.string.login_s))
        findViewById<ImageView>(ViewIds.img_header).setImageResource(R.drawable.ic_close)

        printKeyHash()
        setupGoogleSignIn()
        firebaseAuth = FirebaseAuth.getInstance()
        findViewById<MyAppBold>(ViewIds.txt_submit).setOnClickListener(this)

        findViewById<LoginButton>(ViewIds.btnLoginFacebook).setOnClickListener(this)
        findViewById<MyAppBold>(ViewIds.fb).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.r_google_button).setOnClickListener(this)
        findViewById<MyAppBold>(ViewIds.retry).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.img_header).setOnClickListener(this)
        findViewById<MyAppBold>(ViewIds.l_signup).setOnClickListener(this)
        findViewById<MyAppBold>(ViewIds.txt_login_forgot_password).setOnClickListener(this)
        // Must exist before the callback registration below, which attaches to this manager.
        callbackManager = CallbackManager.Factory.create();

        // Asks Facebook for these read permissions; the Graph fields requested later, such as
        // email and birthday, depend on them.
        findViewById<LoginButton>(ViewIds.btnLoginFacebook).setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"))
        // Callback registration
        findViewById<LoginButton>(ViewIds.btnLoginFacebook).registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // A successful Facebook login does not yet sign in to the server. It first fetches the
            // profile with a Graph me request, and the server call happens in that request's
            // callback.
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken: AccessToken? = loginResult.accessToken
                val profile: Profile? = Profile.getCurrentProfile()
                val userAccessToken: AccessToken = AccessToken.getCurrentAccessToken()
                val permissions = userAccessToken.getPermissions().toString()
               val graphRequest:GraphRequest= GraphRequest.newMeRequest(loginResult.accessToken, object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse) {
                        // A failed Graph request brings no profile: the user stays on this screen.
                        if (jsonObject == null) return
                        response.toString()
                        try {
                            // Each getString throws JSONException when its field is absent, so the
                            // reads stop at the first missing one. For example, with no email
                            // field, id and both names are set, email stays "" and the catch
                            // branch opens the signup dialog.
                            id = jsonObject.getString("id")
                            setName(jsonObject.getString("name"))
                            firstName = jsonObject.getString("first_name")
                            lastName = jsonObject.getString("last_name")
                            email = jsonObject.getString("email")
                            gender = jsonObject.getString("gender")
                            // An email that is present but empty cannot be sent either, so the
                            // user is asked for one.
                            if (TextUtils.isEmpty(email)) {

                                  showSignupDialog()
                            } else {
                                DialogHolder.showProgress(this@LoginActivity, true)
                                // The empty strings fill arguments this flow does not supply. The
                                // push token comes from the session and the device id from
                                // deviceid.
                                presenter.socialLoginWithMobile(id, email!!, session.fcmToken.toString(), firstName, lastName, gender, "", deviceid,"")
                            }
                        } catch (e: JSONException) {
                            // Gender is optional here: it falls back to empty, and the same email
                            // check as above decides between the dialog and the server call.
                            gender =""
                            if (TextUtils.isEmpty(email)) {

                                   showSignupDialog()
                            } else {
                                DialogHolder.showProgress(this@LoginActivity, true)
                                presenter.socialLoginWithMobile(id, email!!, session.fcmToken.toString(), firstName, lastName, gender, "", deviceid,"")
                            }
                        }
                    }
                })

                val parameters: Bundle = Bundle()
                // Lists the profile fields the callback reads; the request only runs once
                // executeAsync is called below.
                parameters.putString("fields", "id,name,first_name,last_name,email,gender, birthday")
                graphRequest.parameters = parameters
                graphRequest.executeAsync()

            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {

            }
        })
    }

    fun setName(name: String) {
        // The profile name is not kept.
    }

    /**
     * Walks the app's signing certificates and computes a Base64 SHA digest of each. Any lookup or
     * digest failure is caught, so startup goes on.
     */
    private fun printKeyHash() {
        try {
            val info = packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), 0), charset = Charsets.UTF_8)

            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.toString()
        } catch (e: Exception) {
            e.toString()
        }
    }

    private fun setupGoogleSignIn() {
        // Requests an ID token and the email; the ID token is what firebaseAuthWithGoogle turns
        // into a Firebase credential.
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)
    }

    /**
     * The account must carry an ID token and an id, because the !! calls throw if either is null.
     * After Firebase accepts the credential, the server login is sent with the Google account id
     * and with Firebase's display name and email.
     */
    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        val idToken = account.idToken!!
        val accountId = account.id!!

        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // On success Firebase has a current user, and its display name and email are
                // required by the !! here.
                val user = firebaseAuth.currentUser!!
                val fullName = user.displayName!!
               val email = user.email!!
                DialogHolder.showProgress(this@LoginActivity, true)
                presenter.socialLogin(accountId, email, session.fcmToken.toString(),fullName,"","","",deviceid)
            } else {
                showToastMessage(getString(R.string.e_google_sign_in))
            }
        }

    }

    /**
     * Opens Google's account picker; the chosen account comes back in onActivityResult under
     * googleSignInRequestCode.
     */
    private fun signInWithGoogle() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, googleSignInRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == googleSignInRequestCode) {
            // getResult throws ApiException when sign-in fails or is abandoned, which lands in the
            // toast below; a null account is skipped.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                account?.let {
                    firebaseAuthWithGoogle(it)
                }
            } catch (e: ApiException) {
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
            }
        } else {
            // The Facebook SDK gets every other result, and the callback manager then calls the
            // onSuccess, onCancel or onError registered in initViews.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Always closes the progress dialog first. No connection, or a SocketException, hides the form
     * (l_c1) behind the no-internet panel, with a different message for each. A server error is
     * shown as a toast of the ApiError, and anything else as a toast of the throwable's message.
     */
    override fun onError(throwable: Throwable, apiError: ApiError?, noInternet: Boolean) {
        DialogHolder.progressDialog.dismiss()
        if (noInternet) {
            findViewById<View>(ViewIds.no_internet).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.l_c1).visibility = View.GONE
            findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.no_internet)

        } else {
            apiError?.let {
                showToastMessage(apiError.toString())
            } ?: run {
                if (throwable is SocketException) {
                    findViewById<View>(ViewIds.no_internet).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.l_c1).visibility = View.GONE
                    findViewById<MyAppBold>(ViewIds.txt_product_2).text = getString(R.string.e_internet)
                } else {
                    showToastMessage(throwable.message ?: throwable.toString())
                }

            }
        }

    }

    /**
     * Answer to the Google socialLogin call. It restores the form whatever the status, and stores
     * the session only on status 200.
     */
    override fun onSocialLoginSuccess(status: StatusModel) {
        findViewById<View>(ViewIds.no_internet).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.l_c1).visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        // Comparing the string form accepts a numeric or a text status: 200 becomes "200". Any
        // other status shows the server's error text and leaves the user on this screen.
        if (status.status.toString() == "200") {
            session.userId =  status.status_Response?.user_id
            // The token is stored with the Bearer scheme prefix; for example, token abc becomes
            // "Bearer abc".
            session.userToken = "Bearer "+status.status_Response?.token
            session.cartCount =  status.status_Response?.cartCount
            session.email =  status.status_Response?.email
            session.name =  status.status_Response?.name
            // Records a social login in AppConfig; the other answers set mobileLoginCompleted or
            // no flag.
            AppConfig.socialLoginCompleted = true
            showToastMessage(getString(R.string.s_login))
            // When launched from the splash there is no caller to return to, so the dashboard
            // opens; otherwise the caller gets RESULT_OK.
            if( intent.getBooleanExtra("from_splash",false)) {
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            } else {
                setResult(RESULT_OK)
                finish()
            }

        } else {
            showToastMessage(status.status_Response.error)
        }
    }

    /**
     * Handles the answer the same way as onSocialLoginSuccess, but sets mobileLoginCompleted
     * instead.
     */
    override fun onMobileLoginSuccess(status: StatusModel) {
        findViewById<View>(ViewIds.no_internet).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.l_c1).visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (status.status.toString() == "200") {
            session.userId =  status.status_Response?.user_id
            session.userToken = "Bearer "+status.status_Response?.token
            session.cartCount =  status.status_Response?.cartCount
            session.email =  status.status_Response?.email
            session.name =  status.status_Response?.name

            AppConfig.mobileLoginCompleted = true
            showToastMessage(getString(R.string.s_login))
            if( intent.getBooleanExtra("from_splash",false)) {
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            } else {
                setResult(RESULT_OK)
                finish()
            }

        } else {
            showToastMessage(status.status_Response.error)
        }
    }

    /**
     * One dispatcher for every view wired in initViews; ids that are not listed fall through and
     * do nothing.
     */
    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {

                R.id.txt_login_forgot_password -> {
                    val intent = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
                    startActivity(intent)
                }

                R.id.txt_submit -> {
                    val name = findViewById<TextInputEditText>(ViewIds.e_name).text.toString()
                    if (!TextUtils.isEmpty(name)) {
                        if ((name.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+.[a-zA-Z]+".toRegex()))) {
                            val password= findViewById<TextInputEditText>(ViewIds.e_password).text.toString()
                            if (!TextUtils.isEmpty(password)) {
                                DialogHolder.showProgress(this@LoginActivity, true)
                                presenter.loginUser(name,password,deviceid,session.fcmToken.toString())
                            } else {
                                showToastMessage(getString(R.string.e_password))
                            }
                        } else {
                            showToastMessage(getString(R.string.e_invalidemail))
                        }
                    } else {
                        showToastMessage(getString(R.string.e_username))
                    }

                }

                R.id.l_signup -> {

                    // Passes on the from_splash flag so the signup screen can make the same
                    // dashboard-or-return choice, and then closes this screen.
                    val intent = Intent(this@LoginActivity, SignupActivity::class.java).putExtra("from_splash", this@LoginActivity.intent.getBooleanExtra("from_splash", false))
                    startActivity(intent)
                    finish()


                }
                R.id.fb -> {
                    // Forwards the click to the Facebook LoginButton, which starts the Facebook
                    // login and its registered callback.
                    findViewById<LoginButton>(ViewIds.btnLoginFacebook).performClick()
                }
                R.id.r_google_button -> {
                    signInWithGoogle()
                }
                R.id.retry -> {
                    // Resends the email login with whatever is in the fields, without the checks
                    // that txt_submit makes.
                    DialogHolder.showProgress(this@LoginActivity, true)
                    presenter.loginUser(findViewById<TextInputEditText>(ViewIds.e_name).text.toString()
                        ,findViewById<TextInputEditText>(ViewIds.e_password).text.toString()
                        ,deviceid
                        ,session.fcmToken.toString())
                }
                R.id.img_header -> {
                    finish()
                }
                else -> {}
            }
        }

    }

    /**
     * Answer to loginUser. Unlike the social answers, it also stores the last name and sets no
     * AppConfig flag.
     */
    override fun onLoginSuccess(status: StatusModel) {
        findViewById<View>(ViewIds.no_internet).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.l_c1).visibility = View.VISIBLE
        DialogHolder.progressDialog.dismiss()
        if (status.status.toString() == "200") {
            session.userId =  status.status_Response?.user_id
            session.userToken = "Bearer "+status.status_Response?.token
            session.cartCount =  status.status_Response?.cartCount
            session.email =  status.status_Response?.email
            session.name =  status.status_Response?.name
            session.lastName =  status.status_Response?.last_name
            showToastMessage(getString(R.string.s_login))
            if( intent.getBooleanExtra("from_splash",false)) {
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            } else {
                setResult(RESULT_OK)
                finish()
            }

        } else {
            showToastMessage(status.status_Response.error)
        }
    }
    /**
     * Asks for an email when Facebook gave none, then sends the same socialLoginWithMobile call
     * with the typed address.
     */
    private fun showSignupDialog() {
        val popupDialog = LayoutInflater.from(this).inflate(R.layout.dialog_signup, null)

        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(popupDialog)
        loginAlertDialog = alertDialogBuilder.create()
        loginAlertDialog.setCancelable(false)
        loginAlertDialog.setCanceledOnTouchOutside(false)
        loginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val signInButton = popupDialog.findViewById<MyAppBold>(ViewIds.button_signin)
        signInButton.setOnClickListener {
            // Overwrites the shared email field, so a later Graph callback or dialog sees this
            // value.
            email = popupDialog.findViewById<TextInputEditText>(ViewIds.et_cust_name).text.toString()
            if (email!!.length > 0) {

                if (email!!.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$".toRegex())) {
                    DialogHolder.showProgress(this, true)
                    presenter.socialLoginWithMobile(id, email!!, session.fcmToken.toString(), firstName, lastName, gender,"",deviceid,"")
                    // The dialog closes only after a valid address is sent; empty or invalid input
                    // keeps it open with a toast.
                    loginAlertDialog.dismiss()
                } else {
                    showToastMessage(getString(R.string.e_invalidemail))
                }
            } else {
                showToastMessage(getString(R.string.e_email))
            }

        }

        alertDialogBuilder.setCancelable(true)
        // Overrides the false set above, so the back button closes the dialog. Touches outside it
        // still do not, since setCanceledOnTouchOutside alone controls that.
        loginAlertDialog.setCancelable(true)
        loginAlertDialog.show()
    }



}
