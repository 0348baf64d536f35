// Stand-in for Prebid Mobile's PrebidMobile (the header-bidding SDK is not rebuilt): keeps the settings and
// reports SUCCEEDED on the main looper. Settings for runs and tests: failLoads makes banner loads fail,
// winningBidPrice is the price of each banner bid (0 by default).
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

public class PrebidMobile {
    public static boolean failLoads;
    public static double winningBidPrice;

    private static int creativeFactoryTimeout;
    private static boolean includeWinners;
    private static boolean includeBidderKeys;
    private static String customStatusEndpoint;
    private static String prebidServerAccountId;
    private static boolean sendWinUrlAtView;

    public static void setCreativeFactoryTimeout(int timeout) {
        creativeFactoryTimeout = timeout;
    }

    public static void setIncludeWinnersFlag(boolean flag) {
        includeWinners = flag;
    }

    public static void setIncludeBidderKeysFlag(boolean flag) {
        includeBidderKeys = flag;
    }

    public static void setCustomStatusEndpoint(String url) {
        customStatusEndpoint = url;
    }

    public static void setPrebidServerAccountId(String accountId) {
        prebidServerAccountId = accountId;
    }

    public static String getPrebidServerAccountId() {
        return prebidServerAccountId;
    }

    public static void setSendWinUrlAtView(boolean value) {
        sendWinUrlAtView = value;
    }

    public static void initializeSdk(Context context, String serverUrl, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(InitializationStatus.SUCCEEDED);
        });
    }
}
