/*
 * Stand-in for Firebase Cloud Messaging's service (not served here): a plain Service. No push channel
 * reaches this machine, so messages and tokens arrive only when a caller hands them to onMessageReceived
 * and onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
