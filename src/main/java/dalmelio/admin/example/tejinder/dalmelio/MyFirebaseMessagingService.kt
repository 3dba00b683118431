/*
 * Turns incoming FCM data messages into system notifications and updates the launcher badge.
 * onMessageReceived copies title, body, image and url from the payload, downloads the image, then
 * asks the server to resolve the url. handleResponse chooses the screen to open, and it or
 * buildPendingIntent posts the notification, with or without a big picture. Message values live in
 * instance properties, so they must be set before the lookup's callbacks read them.
 */
package dalmelio.admin.example.tejinder.dalmelio

import android.support.v4.app.NotificationCompat
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import app.network2.RetrofitClient
import app.util.PrefsStore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.production.qtsouq.R
import java.net.HttpURLConnection
import java.net.URL
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.slider.SliderActivity
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel
import dalmelio.admin.example.tejinder.dalmelio.model.Urldetails

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "FirebaseMessagingService"
    /**
     * Starts at 1 for the incoming message; onMessageReceived adds the stored open count before
     * broadcasting it.
     */
    internal var badgeCount = 1
    lateinit var sessionManager: PrefsStore


    var title: String? =""
    var body: String? =""
    var imageUrl: String? =""
    var url: String? =""

   /**
    * Set from the url lookup in handleResponse; buildPendingIntent reads these, so it must run
    * after they are assigned.
    */
   lateinit var catId: String
    lateinit var catName: String
    lateinit var categoryId: String
    lateinit var categoryName: String
    lateinit var categoryType: String
    lateinit var storeId: String
    lateinit var storeName: String
    lateinit var productUrl: String

    lateinit var pendingIntent: PendingIntent
    var urlDetails: Urldetails? = null

    var imageBitmap: Bitmap?=null






    /**
     * From onMessageReceived url is never null, because a missing key is read as an empty string;
     * success goes to handleResponse, failure to handleError.
     */
    fun fetchStatus(url: String?) {
        RetrofitClient.fetchPageByUrl(url!!).subscribe(this::handleResponse, this::handleError)

    }

    /**
     * Blocking download of the notification picture; any failure, such as an empty address where
     * URL("") throws, is caught and gives null.
     */
    fun downloadBitmap(imageUrl: String): Bitmap? {

        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            return BitmapFactory.decodeStream(connection.inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Asks the package manager for every MAIN/LAUNCHER activity and returns the first whose
     * package matches ours, ignoring case; null when none matches.
     */
    fun getLauncherActivityName(context: Context): String? {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveInfos = pm.queryIntentActivities(intent, 0)
        for (info in resolveInfos) {
            if (info.activityInfo.applicationInfo.packageName.equals(context.packageName, ignoreCase = true)) {
                return info.activityInfo.name
            }
        }
        return null
    }


    private fun handleError(error: Throwable) {

        Toast.makeText(applicationContext, "Error " + error.localizedMessage, Toast.LENGTH_LONG).show()
    }

    private fun handleResponse(response: StatusModel) {

        // The status is compared as text, so only a value whose string form is exactly "200" takes
        // this branch.
        if(response.status.toString().equals("200")) {

           urlDetails=  response.status_Response.urldetails

            // Copies each field of the resolved url so buildPendingIntent can choose between a
            // product page and a product list.
            catId = urlDetails!!.cat_id
            catName = urlDetails!!.cat_name
            categoryId = urlDetails!!.category_id
            categoryName = urlDetails!!.category_name
            categoryType = urlDetails!!.category_type
            storeId = urlDetails!!.store_id
            storeName = urlDetails!!.store_name
            productUrl = urlDetails!!.product_url

            buildPendingIntent()

        }
        else
        {

            // Fallback when the lookup did not return 200: the notification opens the slider
            // screen, marked as coming from a notification.
            val intent = Intent(applicationContext, SliderActivity::class.java)
            intent.putExtra("title", "notification")
            intent.putExtra("Notification", true)
            intent.action = "fcm"
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

            if (imageUrl!!.isNotEmpty()) {
                showNotificationWithImage(this, title!!, body!!, intent)
            } else {
                showNotification(this, title!!, body!!, intent)
            }
         }


    }


    /**
     * Broadcasts the count with our package and launcher activity name; if no launcher activity is
     * found, nothing is sent.
     */
    fun updateBadgeCount(context: Context, count: Int) {
        val className = getLauncherActivityName(context)
        if (className != null) {
            val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
            intent.putExtra("badge_count", count)
            intent.putExtra("badge_count_package_name", context.packageName)
            intent.putExtra("badge_count_class_name", className)
            context.sendBroadcast(intent)
        }
    }

    private fun buildPendingIntent() {
        var intent: Intent
        // A non-empty product url opens the details screen with it; otherwise the list screen
        // opens with whichever ids are present.
        if (TextUtils.isEmpty(productUrl)) {

             intent = Intent(applicationContext, ProductListActivity::class.java)

            // The checks run store, then category, then cat, and each sets third_cat_title, so the
            // last present one wins: with storeId and catId both set, the title is catName.
            if (!TextUtils.isEmpty(storeId)) {
                intent.putExtra("store_id", storeId)
                intent.putExtra("third_cat_title", storeName)
            }
            if (!TextUtils.isEmpty(categoryId)) {
                intent.putExtra("type", categoryType)
                intent.putExtra("category_id", categoryId)
                intent.putExtra("third_cat_title", categoryName)
            }
            if (!TextUtils.isEmpty(catId)) {
                intent.putExtra("cat_id", catId)
                intent.putExtra("third_cat_title", catName)
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
             pendingIntent= PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
        } else {
            intent = Intent(applicationContext, ProductDetailsActivity::class.java)
            intent.putExtra("product_url", productUrl)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
             pendingIntent= PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
        }


        if (imageUrl!!.isNotEmpty()) {
            showNotificationWithImage(this, title!!, body!!, intent)
        } else {
            showNotification(this, title!!, body!!, intent)
        }



    }


    /**
     * Posts a text-only notification with fixed id 1, so each one replaces the previous one. On
     * Android O and later the channel is created first, because those versions need it.
     */
    fun showNotification(context: Context, title: String, body: String, intent: Intent) {
        lateinit var notificationChannel: NotificationChannel
        lateinit var builder: NotificationCompat.Builder
        val channelId = "channel-01"
        val channelName = "Channel Name"
        val importance = NotificationManager.IMPORTANCE_HIGH

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.drawable.ic_qt__noti)

        builder.setContentTitle(title)
        builder.setContentText(body)

        builder.setChannelId(channelId)
        // The request code is a random number from 0 to 99, and FLAG_UPDATE_CURRENT is set. A
        // repeated code therefore replaces the earlier pending intent's extras with this intent's.
        builder.setContentIntent(PendingIntent.getActivity(this, (Math.random() * 100).toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
        notificationManager.notify(1, builder.build())
    }

    /**
     * Like showNotification but adds a big-picture style and takes its id from the current time,
     * so picture notifications stack instead of replacing each other.
     */
    fun showNotificationWithImage(context: Context, title: String, body: String, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationId = System.currentTimeMillis().toInt()
        val channelId = "channel-01"
        val channelName = "Channel Name"
        val importance = NotificationManager.IMPORTANCE_HIGH

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            val mChannel = NotificationChannel(
                channelId, channelName, importance)
            mChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(mChannel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.drawable.ic_qt__noti)
        builder.setContentTitle(title)
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        // Set by downloadBitmap in onMessageReceived; null when the download failed.
        bigPictureStyle.bigPicture(imageBitmap)
        builder.setStyle(bigPictureStyle)
        builder.setContentText(body)
        builder.setChannelId(channelId)
        builder.setContentIntent(PendingIntent.getActivity(this, (Math.random() * 100).toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
        notificationManager.notify(notificationId, builder.build())

    }



    @SuppressLint("LongLogTag")
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Created on each message because the stored open count is read below.
        sessionManager = PrefsStore(this)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Any exception while reading the payload or starting the lookup falls back to
            // buildPendingIntent.
            try {

                title = remoteMessage.data["title"]
                body = remoteMessage.data["body"]
                // A missing image or url key reads as "": no picture, and the url lookup fails, so
                // handleResponse shows the plain notification that opens the app.
                imageUrl = remoteMessage.data["image"] ?: ""
                url = remoteMessage.data["url"] ?: ""
                // Downloaded before the lookup starts so the bitmap is ready when the response
                // handlers post the notification.
                imageBitmap=  downloadBitmap(imageUrl!!)
                fetchStatus(url)


            } catch (e: Exception) {
                buildPendingIntent()
            }
        }

        // openCount is read as text and, when non-empty, must parse as an Int. Example: with
        // openCount 3 on a fresh instance, badgeCount becomes 1 + 3 = 4 and 4 is broadcast.
        if(sessionManager.openCount.toString().isNotEmpty()) {
            badgeCount += sessionManager.openCount.toString().toInt()
        }
        updateBadgeCount(this,badgeCount)

    }

    /**
     * Same token storage as MyFirebaseInstanceIdService: each refreshed token is written to the
     * preferences store.
     */
    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
            sessionManager = PrefsStore(this)
            sessionManager.setFcmToken(refreshedToken)




    }

}
