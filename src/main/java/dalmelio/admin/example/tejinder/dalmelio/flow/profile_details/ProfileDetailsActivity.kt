/*
 * Drives the profile screen through AccountPresenter: each request raises the shared progress
 * dialog, and every answer or error dismisses it. Loading the profile, removing the photo and
 * uploading one all end in showProfile, which fills the views, stores the image and percentage in
 * PrefsStore and keeps the model for the edit screen. On resume, AppConfig.profileEdited causes a
 * reload. Logout clears the session only after the server confirms.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.profile_details

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.View
import app.account.presenter.AccountPresenter
import app.account.presenter.AccountPresenterImpl
import app.account.presenter.AccountView
import app.base.BaseMvpActivity
import app.network.ApiError
import app.util.AppConfig
import app.util.DialogHolder
import app.util.PrefsStore
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import dalmelio.admin.example.tejinder.dalmelio.flow.change_password.ChangePasswordActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.edit_profile.EditProfileActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.StatusResponse
import kotlinx.android.synthetic.main.activity_profile_details.*
import java.net.SocketException

/**
 * The signed-in user's profile: shows it, changes the photo through CameraUtil or removes it, opens
 * EditProfile with the shown fields and ChangePassword in change mode (no "from" extra), and logs out.
 */
class ProfileDetailsActivity : BaseMvpActivity<AccountView, AccountPresenter>(), AccountView, View.OnClickListener {

    override val presenter: AccountPresenter = AccountPresenterImpl()
    /**
     * Request code for CameraUtil; onActivityResult acts only on results carrying it.
     */
    private val cameraRequestCode = 1
    lateinit var session: PrefsStore
    /**
     * Null until the first answer with status 200; until then, tapping complete-profile does
     * nothing.
     */
    private var profile: StatusResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_details)
        // Created before loadProfile, which reads the user id and token from it.
        session = PrefsStore(this)
        txt_title.text = getString(R.string.txt_myprofile)
        // One listener serves all six views, and onClick tells them apart by id.
        for (v in arrayOf(img_header, profile_edit_image, txt_complete_profile, txt_changepassword, txt_logout, retry)) v.setOnClickListener(this)
        loadProfile()
    }

    private fun loadProfile() {
        // The dialog stays up until one of the answer callbacks or onError dismisses it.
        DialogHolder.showProgressDialog(this, true)
        presenter.loadUserDetails(session.userId.toString(), session.userToken.toString())
    }

    // EditProfile sets profileEdited after a successful edit, so the profile is loaded again on return.
    override fun onResume() {
        super.onResume()
        if (AppConfig.profileEdited) {
            // Cleared before the reload, so one edit causes exactly one reload even if the screen
            // resumes again.
            AppConfig.profileEdited = false
            loadProfile()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_header -> onBackPressed()
            R.id.retry -> loadProfile()
            // Item 0 starts CameraUtil for a new picture; the other item, remove photo, asks the
            // server to delete the current one.
            R.id.profile_edit_image -> AlertDialog.Builder(this).setItems(arrayOf<CharSequence>(getString(R.string.change_photo), getString(R.string.remove_photo))) { _, which ->
                if (which == 0) startActivityForResult(Intent(this, CameraUtil::class.java), cameraRequestCode)
                else {
                    DialogHolder.showProgressDialog(this, true)
                    presenter.removeProfileImage(session.userId, session.userToken.toString())
                }
            }.show()
            // Needs a loaded profile; the extras carry the shown values, so the edit form opens
            // already filled.
            R.id.txt_complete_profile -> profile?.let {
                startActivity(Intent(this, EditProfileActivity::class.java).putExtra("firstname", it.first_name).putExtra("lastname", it.last_name)
                        .putExtra("usergender", it.gender).putExtra("userdob", it.dob).putExtra("usermobileno", it.mobile_number).putExtra("usercountrycode", it.country_code))
            }
            R.id.txt_changepassword -> startActivity(Intent(this, ChangePasswordActivity::class.java))
            R.id.txt_logout -> {
                DialogHolder.showProgressDialog(this, true)
                // The session is not touched here; it is cleared only in onLoggedOut, once the
                // server answers with status 200.
                presenter.logout(session.userToken.toString())
            }
        }
    }

    // CameraUtil returns the picture's PNG bytes; they are sent as Base64 text.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera result, or a result for any other request, is ignored.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            DialogHolder.showProgressDialog(this, true)
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the sent
            // field.
            presenter.uploadProfileImage(session.userToken.toString(), Base64.encodeToString(data!!.getByteArrayExtra("picturePath"), Base64.NO_WRAP))
        }
    }

    /**
     * Load, removal and upload answers are all shown the same way, so each must carry the user's
     * details in status_Response.
     */
    override fun onUserDetailsLoaded(model: StatusModel) = showProfile(model)

    override fun onProfileImageRemoved(model: StatusModel) = showProfile(model)

    override fun onProfileImageUploaded(model: StatusModel) = showProfile(model)

    private fun showProfile(model: StatusModel) {
        // Dismissed first, so the dialog is cleared even on the early return for a non-200 status.
        DialogHolder.progressDialog.dismiss()
        no_internet_profile_details.visibility = View.GONE
        layout_main_profile_details.visibility = View.VISIBLE
        // Compared as text after toString, so only a status that reads exactly 200 counts;
        // otherwise the server's message is toasted and the shown profile and the kept model stay
        // as they were.
        if (model.status.toString() != "200") return showToastMessage(model.status_Response.message)
        val it = model.status_Response
        profile = it
        txt_name_profile.text = it.first_name + " " + it.last_name
        txt_email.text = it.user_email
        txt_mobile_no.text = it.mobile_number
        // For example, a profile_percent of 80 is shown as 80%.
        txt_profile_percentage.text = "${it.profile_percent}%"
        session.profileImage = it.profile_image
        // The session keeps the latest image and percentage from every successful answer; the
        // percentage is stored as text.
        session.profilePercent = it.profile_percent.toString()
        // An empty profile_image falls back to image_default, and the placeholder shows until the
        // image loads.
        Picasso.with(this).load(it.profile_image.ifEmpty { it.image_default }).placeholder(R.drawable.ic_user).into(image_profile)
    }

    // Logged out: the session forgets the user, as before a login, and the home screen starts afresh.
    override fun onLoggedOut(model: StatusModel) {
        DialogHolder.progressDialog.dismiss()
        // A failed logout leaves the session intact and only shows the server's message.
        if (model.status.toString() != "200") return showToastMessage(model.status_Response.message)
        // Signed-out fields are set to empty strings, not null; fields not listed here, such as
        // the device id and profile percentage, are kept.
        session.userId = ""
        session.userToken = ""
        session.name = ""
        session.lastName = ""
        session.email = ""
        session.phoneNumber = ""
        session.cartCount = ""
        session.profileImage = ""
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one included,
        // so Back cannot return to the signed-out profile.
        startActivity(Intent(this, DashboardActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean) {
        DialogHolder.progressDialog.dismiss()
        // No network or a SocketException swaps the screen for the no-internet panel, whose retry
        // button reloads the profile; any other failure keeps the screen and toasts the API error,
        // or else the exception's message.
        if (isNetworkError || throwable is SocketException) {
            layout_main_profile_details.visibility = View.GONE
            no_internet_profile_details.visibility = View.VISIBLE
            // The panel's text tells the two cases apart: no_internet when there is no network,
            // e_internet for a SocketException.
            txt_product_2.text = getString(if (isNetworkError) R.string.no_internet else R.string.e_internet)
        } else showToastMessage(apiError?.toString() ?: throwable.message.toString())
    }
}
