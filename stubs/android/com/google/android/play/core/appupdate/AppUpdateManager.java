/*
 * Stand-in for Play Core's AppUpdateManager (not served here). There is no store to ask, so it answers
 * "no update" unless a test's own call to setUpdateAvailability sets one; no update flow or download
 * runs here, so no install state is ever reported.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    AppUpdateManager() {
    }

    public void setUpdateAvailability(int availability) {
        this.availability = availability;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(availability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        return info.isUpdateTypeAllowed(updateType);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }

    public void completeUpdate() {
    }
}
