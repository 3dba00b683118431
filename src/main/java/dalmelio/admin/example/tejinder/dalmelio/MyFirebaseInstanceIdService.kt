/*
 * Writes each newly issued FCM token to the preferences store, creating the store anew on every
 * callback.
 */
package dalmelio.admin.example.tejinder.dalmelio

import app.util.PrefsStore
import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIdService : FirebaseMessagingService() {

    lateinit var sessionManager: PrefsStore
    private val TAG = "PushNotifService"

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        sessionManager = PrefsStore(this)
        sessionManager.setFcmToken(token)

    }


}
