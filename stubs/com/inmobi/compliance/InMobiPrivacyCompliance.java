// Stand-in for the InMobi SDK privacy flags; it keeps what it is told.
package com.inmobi.compliance;

public final class InMobiPrivacyCompliance {
    public static boolean doNotSell;

    private InMobiPrivacyCompliance() {}

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }
}
