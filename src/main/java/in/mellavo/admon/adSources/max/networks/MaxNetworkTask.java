/*
 * A Runnable that initializes one of three ad network SDKs with an Activity and an id string,
 * picked by a mode number, so that setup can be queued onto another thread such as the UI thread.
 */
package in.mellavo.admon.adSources.max.networks;

import android.app.Activity;

import in.mellavo.admon.feature.customAdapter.networks.BidMachineAdsManager;
import in.mellavo.admon.feature.customAdapter.networks.InMobiAdsManager;

public final class MaxNetworkTask implements Runnable {
    public final Activity activity;
    public final int mode;
    public final String unitId;

    public MaxNetworkTask(Activity activity, String str, int i) {
        this.mode = i;
        this.activity = activity;
        this.unitId = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 starts the APS platform, 1 starts BidMachine, and any other value, such as 2 or
        // -1, starts InMobi.
        switch (this.mode) {
            case 0:
                MaxMediationAPS_androidKt.initAPSPlatformOnUiThread(this.activity, this.unitId);
                return;
            case 1:
                BidMachineAdsManager.Companion.initialize(this.activity, this.unitId);
                return;
            default:
                InMobiAdsManager.Companion.initializeSdk(this.activity, this.unitId);
                return;
        }
    }

    /**
     * The two-argument form fixes mode at 0, so a task built this way always runs the APS
     * initialization.
     */
    public MaxNetworkTask(Activity activity, String str) {
        this.mode = 0;
        this.unitId = str;
        this.activity = activity;
    }
}
