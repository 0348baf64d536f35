// Stand-in for the Vungle ads SDK privacy flags; it keeps what it is told.
package com.vungle.ads;

public final class VunglePrivacySettings {
    public static boolean gdprConsent;
    public static boolean ccpaStatus;
    public static boolean coppaStatus;

    private VunglePrivacySettings() {}

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        coppaStatus = isUserCoppa;
    }
}
