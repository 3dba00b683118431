/*
 * Stand-in for Firebase Instance ID (not served here). No push service issues tokens on this machine, so
 * getToken() answers null, as Firebase does before a token exists; a token reaches the app only through
 * FirebaseMessagingService.onNewToken.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
