// Stand-in for AppLovin's AppLovinSdkSettings: holds the values the caller sets.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled;
    private String userIdentifier;
    private final Map<String, String> extraParameters = new HashMap<>();

    /**
     * The flag is only stored and logging does not change, unlike the SDK, which logs verbosely
     * when it is on.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        this.creativeDebuggerEnabled = enabled;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
