// Stand-in for Prebid Mobile's TargetingParams: keeps the request targeting the caller sets.
package org.prebid.mobile;

public class TargetingParams {
    private static String deviceIpAddress;
    private static String bundleName;
    private static String domain;
    private static String publisherName;
    private static String storeUrl;

    public static void setDeviceIpAddress(String ip) {
        deviceIpAddress = ip;
    }

    public static void setBundleName(String name) {
        bundleName = name;
    }

    public static void setDomain(String value) {
        domain = value;
    }

    public static void setPublisherName(String name) {
        publisherName = name;
    }

    public static void setStoreUrl(String url) {
        storeUrl = url;
    }

    private static java.util.List<ExternalUserId> externalUserIds = new java.util.ArrayList<>();

    public static void setExternalUserIds(java.util.List<ExternalUserId> ids) {
        externalUserIds = ids == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(ids);
    }

    public static java.util.List<ExternalUserId> getExternalUserIds() {
        return externalUserIds;
    }
}
