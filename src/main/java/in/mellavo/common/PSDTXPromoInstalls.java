/*
 * Connects the game to the Ignite install service through one static connection flag.
 * handleIgniteConnected sets the flag and then fetches the inventory, and handleIgniteDisconnected
 * clears it and tracks the reason. Install, cancel and inventory requests do nothing while the
 * flag is false. Install results then arrive through PSDTXPromoInstallCallback, and inventory
 * results arrive through PSDTXPromoInventoryCallback.
 */
package in.mellavo.common;

import android.os.Bundle;
import android.util.Log;

import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig;

import in.mellavo.pspn.XPromoIgniteHandler;

public class PSDTXPromoInstalls {
    /**
     * Set only by the two connection handlers below. Every request method checks it, so a request
     * made before the connect event is dropped without notice.
     */
    private static boolean igniteConnected = false;

    // install the specified package
    public static void attemptInstall(String installPackage) {
        if (igniteConnected) {
            // Exceptions from the service are logged and tracked, and the install is marked failed.
            try {
                PSDTXPromoInstallCallback psCallback = new PSDTXPromoInstallCallback();
                RequestConfig reqConfig = new RequestConfig();
                // A new callback object is made for each install, so each request reports its own
                // task separately.
                IgniteServiceSdk.INSTANCE.instance().install(installPackage, psCallback, reqConfig);
            } catch (Exception e) {
                Log.e("WORDROLL", "XPROMO INGNITE: Install failed for " + installPackage, e);
                XPromoIgniteHandler.trackStiActions("ignite_fail", "", "", String.valueOf(e), "");
                // No task id exists at this point, so the failure is recorded against the package
                // with an empty task id.
                XPromoIgniteHandler.updateInstallState("", installPackage, XPromoIgniteHandler.PHASE_FAILED, XPromoIgniteHandler.PROGRESS_UNKNOWN);
            }
        }
    }

    public static void cancelTask(String taskId) {
        if (igniteConnected) {
            try {
                // Any exception from the service is ignored, so a cancel for an unknown task id
                // has no visible effect.
                IgniteServiceSdk.INSTANCE.instance().cancelTask(taskId, new Bundle());
            } catch (Exception e) {}
        }
    }

    public static void fetchInventory() {
        Log.i("WORDROLL", "XPROMO INGNITE: Trying Inventory Fetch");
        if (igniteConnected) {
            try {
                PSDTXPromoInventoryCallback psCallback = new PSDTXPromoInventoryCallback();
                IgniteServiceSdk.INSTANCE.instance().getInventory(psCallback, new Bundle(), new Bundle());
            } catch (Exception e) {}
        }
    }

    /**
     * The inventory fetch depends on the flag being set first, which is why it comes after the
     * assignment.
     */
    public static void handleIgniteConnected() {
        Log.i("WORDROLL", "XPROMO INGNITE: Ignite connected");
        igniteConnected = true;
        XPromoIgniteHandler.setIgniteConnectionStatus(true);
        PSDTXPromoInstalls.fetchInventory();
    }

    public static void handleIgniteDisconnected(String reason) {
        Log.i("WORDROLL", "XPROMO INGNITE: Ignite disconnected: " + reason);
        igniteConnected = false;
        XPromoIgniteHandler.setIgniteConnectionStatus(false);
        XPromoIgniteHandler.trackStiActions("ignite_fail", "", "", reason, "");
    }
}
