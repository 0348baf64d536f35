// Stand-in for the IAB Open Measurement SDK's Partner: name and version of the integrating SDK.
package com.iab.omid.library.audiomob.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) { this.name = name; this.version = version; }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) throw new IllegalArgumentException("partner name and version are required");
        return new Partner(name, version);
    }
}
