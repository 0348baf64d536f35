// Stand-in for the Play Install Referrer API's client (Google Play is not rebuilt): a connection answers on
// the main looper with the response code and referrer held in the public static settings below.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    /** Settings: the answer to startConnection and the referrer read after an OK. */
    public static int setupResponseCode = InstallReferrerResponse.OK;
    public static String installReferrer = "utm_source=google-play&utm_medium=organic";
    public static long referrerClickTimestampSeconds = 0L;
    public static long installBeginTimestampSeconds = 0L;

    private boolean connected;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static final class Builder {
        Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        final int code = setupResponseCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = code == InstallReferrerResponse.OK;
            listener.onInstallReferrerSetupFinished(code);
        });
    }

    public ReferrerDetails getInstallReferrer() throws android.os.RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return new ReferrerDetails(installReferrer, referrerClickTimestampSeconds, installBeginTimestampSeconds);
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }
}
