/*
 * Handles the reply to an inventory request. A successful reply hands the list of available
 * packages to XPromoIgniteHandler, and a failure is logged and tracked. Start, schedule and
 * progress events are ignored.
 */
package in.mellavo.common;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;

import in.mellavo.pspn.XPromoIgniteHandler;

import org.jetbrains.annotations.NotNull;

class PSDTXPromoInventoryCallback implements IResponseCallback<AppsPackagesResponse, com.welsavel.ignite.cl.aidl.client.models.error.Error, Progress> {
    public void onError(@NotNull com.welsavel.ignite.cl.aidl.client.models.error.Error progressErr) {
        String errMessage = progressErr.getMessage();
        Log.i("WORDROLL", "XPROMO IGNITE: Packages fail: " +errMessage);
        XPromoIgniteHandler.trackStiActions("inventory_fail", "", "", errMessage == null ? "" : errMessage, "");
    }

    public void onProgress(@NotNull Progress progressResp) {
    }

    public void onScheduled(@NotNull TaskInfo taskInfo) {
    }

    public void onStart(@NotNull TaskInfo taskInfo) {
    }

    public void onSuccess(@NotNull AppsPackagesResponse apkResp) {
        // String.join places a comma between package names, so an empty inventory logs nothing
        // after the colon.
        Log.i("WORDROLL", "XPROMO IGNITE: Packages available: " + String.join(",", apkResp.getPackages()));
        XPromoIgniteHandler.setAvailablePackages(apkResp.getPackages());
    }

}
