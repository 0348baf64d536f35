// Stand-in for the UID2 SDK manager. No UID2 operator is reachable here: generateIdentity makes a
// local token from the request on the main looper (Error when failGenerate is set); optOut makes
// the status OPT_OUT.
package com.uid2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uid2.data.IdentityRequest;
import com.uid2.data.IdentityStatus;
import com.uid2.data.UID2Identity;

public final class UID2Manager {
    public abstract static class GenerateIdentityResult {
        public static final class Success extends GenerateIdentityResult {
        }

        public static final class Error extends GenerateIdentityResult {
            private final Exception ex;

            public Error(Exception ex) {
                this.ex = ex;
            }

            public Exception getEx() {
                return ex;
            }
        }
    }

    public interface OnResult {
        void onResult(GenerateIdentityResult result);
    }

    /** Setting: make identity generation fail. */
    public static boolean failGenerate;
    /** Setting: the user has opted out. */
    public static boolean optOut;
    private static UID2Manager instance;

    private final String serverUrl;
    private UID2Identity currentIdentity;
    private Runnable onInitialized;

    private UID2Manager(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * This stub ignores the context, and a later init with another URL keeps the first instance
     * and its server URL.
     */
    public static void init(Context context, String serverUrl) throws InitializationException {
        if (instance == null) instance = new UID2Manager(serverUrl);
    }

    public static UID2Manager getInstance() {
        if (instance == null) throw new IllegalStateException("UID2Manager.init was not called");
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setOnInitialized(Runnable onInitialized) {
        this.onInitialized = onInitialized;
        post(onInitialized);
    }

    public IdentityStatus getCurrentIdentityStatus() {
        if (optOut) return IdentityStatus.OPT_OUT;
        return currentIdentity == null ? IdentityStatus.NO_IDENTITY : IdentityStatus.ESTABLISHED;
    }

    public UID2Identity getCurrentIdentity() {
        return currentIdentity;
    }

    public void setIdentity(UID2Identity identity) {
        currentIdentity = identity;
    }

    public String getAdvertisingToken() {
        return currentIdentity == null ? null : currentIdentity.getAdvertisingToken();
    }

    public void generateIdentity(IdentityRequest request, String subscriptionId, String publicKey, OnResult onResult) {
        post(() -> {
            if (failGenerate) {
                onResult.onResult(new GenerateIdentityResult.Error(new IllegalStateException("identity generation failed")));
                return;
            }
            // The token depends only on the request's hash string, so the same hash always gives
            // the same token, and subscriptionId and publicKey are ignored in this stub.
            currentIdentity = new UID2Identity("UID2-" + Integer.toHexString(request.getData().hashCode()));
            onResult.onResult(new GenerateIdentityResult.Success());
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
