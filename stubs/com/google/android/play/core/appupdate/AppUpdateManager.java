// Stand-in for Play Core's AppUpdateManager (Google Play is not rebuilt): the store's answer is the
// public static setting below (no update by default), or a failure when failLookup is set.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    public static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    public static boolean failLookup = false;

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (failLookup) {
            return Task.forException(new IllegalStateException("Install Error: the Play Store is not reachable"));
        }
        return Task.forResult(new AppUpdateInfo(updateAvailability));
    }
}
