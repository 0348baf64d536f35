// Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id comes from the static
// settings below (no id by default, as on a device without Play services, where the real call throws).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    /** The advertising id this device reports; null means Play services is not available. */
    public static String advertisingId = null;
    public static boolean limitAdTracking = false;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (advertisingId == null) throw new IOException("Google Play services not available");
        return new Info(advertisingId, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }
}
