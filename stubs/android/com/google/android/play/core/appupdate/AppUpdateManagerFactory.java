/*
 * Stand-in for Play Core's in-app update (not served here): every create() hands out the one
 * AppUpdateManager of this stand-in.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private static final AppUpdateManager MANAGER = new AppUpdateManager();

    public static AppUpdateManager create(Context context) {
        return MANAGER;
    }
}
