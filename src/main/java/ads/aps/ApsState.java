/*
 * Holds process-wide APS flags and maps AdKind to the SDK AdType by ordinal: 1 gives INTERSTITIAL,
 * 2 gives VIDEO, and any other ordinal, including 0, gives DISPLAY.
 */
package ads.aps;

import com.amazon.device.ads.AdType;

import model.AdKind;

public class ApsState {
    public static boolean initInProgress = false;
    public static boolean initCalled = false;
    public static boolean remoteConfigInProgress = false;

    public static AdType getAdType(AdKind adKind) {
        return switch (adKind.ordinal()) {
            case 1 -> AdType.INTERSTITIAL;
            case 2 -> AdType.VIDEO;
            default -> AdType.DISPLAY;
        };

    }

    public static synchronized boolean isApsInitInProgress() {
        return initInProgress;
    }

    /**
     * Synchronized on the class like the other accessors, so a write here is seen by later
     * isApsRemoteConfigInProgress calls.
     */
    public static synchronized void setApsRemoteConfigInProgress(boolean inProgress) {
        remoteConfigInProgress = inProgress;
    }

    public static synchronized boolean isApsRemoteConfigInProgress() {
        return remoteConfigInProgress;
    }

    public static synchronized boolean getIsApsInitCalled() {
        return initCalled;
    }
}
