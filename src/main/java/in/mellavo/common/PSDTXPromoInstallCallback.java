/*
 * Receives progress callbacks for one cross-promotion app install and turns them into tracking
 * events and install-state updates on XPromoIgniteHandler. Each callback reads the task id and the
 * target package from its payload and skips the state update when the package name is missing or
 * empty. The phase values passed on are -1 on start and schedule, the service's own action on
 * progress, 2 on success or when the package is already present, and 3 for a failure of a package
 * that is not present. Progress is given as a whole number, and -1 is used wherever no progress
 * value applies.
 */
package in.mellavo.common;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.Application;
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress;
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError;

import in.mellavo.pspn.XPromoIgniteHandler;

import org.jetbrains.annotations.NotNull;

class PSDTXPromoInstallCallback implements IResponseCallback<InstallationResponse, InstallationError, InstallationProgress> {
    /**
     * Reports the failure and records a final state, with null task id, message and package all
     * normalised to empty strings first.
     */
    public void onError(@NotNull InstallationError installationError) {
        String taskId = installationError.getTaskId();
        String errMessage = installationError.getMessage();
        Application installApp = installationError.getApplication();
        if (taskId == null) {
            taskId = "";
        }
        String installPackage = installApp != null ? installApp.getPackageName() : "";
        if (installPackage == null) {
            installPackage = "";
        }
        // Picks the failure event from the last phase recorded for this package, so a failure
        // after phase 1 is reported as an install failure and any other earlier phase as a
        // download failure.
        int installPhase = XPromoIgniteHandler.getLastProgressPhase(installPackage);
        XPromoIgniteHandler.trackStiActions(installPhase == 1 ? "install_fail" : "download_fail", "", "", errMessage == null ? "" : errMessage, installPackage);

        if (!installPackage.equals("")) {
            // An error can arrive after the app actually landed on the device, so the stored phase
            // is 2 if the package is installed and 3 if it is not.
            boolean isAppInstalled = PSUtil.isAppInstalled(installPackage);
            XPromoIgniteHandler.updateInstallState(taskId, installPackage, isAppInstalled ? 2 : 3, -1);
        }
    }

    public void onProgress(@NotNull InstallationProgress progressResp) {
        String taskId = progressResp.getTaskId();
        double progressVal = progressResp.getValue();
        int progressPhase = progressResp.getAction();
        String installPackage = progressResp.getApplication().getPackageName();
        if (installPackage != null && !installPackage.equals("")) {
            // The double progress is truncated, so 42.7 is stored as 42.
            XPromoIgniteHandler.updateInstallState(taskId, installPackage, progressPhase, (int) progressVal);
        }
    }

    public void onScheduled(@NotNull TaskInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        Application schInstallApp = taskInfo.getApplication();
        if (schInstallApp != null) {
            String installPackage = schInstallApp.getPackageName();
            if (installPackage != null && !installPackage.equals("")) {
                boolean isAppInstalled = PSUtil.isAppInstalled(installPackage);
                // A scheduled task for a package that is already present is recorded as phase 2
                // straight away; otherwise it is recorded with phase -1.
                XPromoIgniteHandler.updateInstallState(taskId, installPackage, isAppInstalled ? 2 : -1, -1);
            }
        }
    }

    public void onStart(@NotNull TaskInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        Application installApp = taskInfo.getApplication();
        if (installApp != null) {
            String installPackage = installApp.getPackageName();
            // The start event is tracked even for an empty package, but the state update below is
            // not.
            XPromoIgniteHandler.trackStiActions("download_start", "", "", "", installPackage != null ? installPackage : "");
            if (installPackage != null && !installPackage.equals("")) {
                XPromoIgniteHandler.updateInstallState(taskId, installPackage, -1, -1);
            }
        }
    }

    public void onSuccess(@NotNull InstallationResponse installResp) {
        String taskId = installResp.getTaskId();
        Application installApp = installResp.getApplication();
        String installPackage = installApp.getPackageName();
        installPackage = installPackage == null ? "" : installPackage;
        XPromoIgniteHandler.trackStiActions("install_success", "", "", "", installPackage);
        if (!installPackage.equals("")) {
            XPromoIgniteHandler.updateInstallState(taskId, installPackage, 2, -1);
        }
    }

}
