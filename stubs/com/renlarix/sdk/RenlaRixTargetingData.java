// Stand-in for the RenlaRix ad SDK's targeting data: it keeps the extended user ids it is given.
package com.renlarix.sdk;

import java.util.HashMap;
import java.util.Map;

public final class RenlaRixTargetingData {
    public static final Map<String, String> extendedUserIds = new HashMap<>();

    private RenlaRixTargetingData() {}

    public static void setExtendedUserId(String source, String id) {
        if (id == null) {
            extendedUserIds.remove(source);
        } else {
            extendedUserIds.put(source, id);
        }
    }
}
