package org.prebid.mobile.rendering.utils.url;

public class BrowserPreference {
    
    public enum Type {
        AUTO,           // Auto-detect based on URL type (default behavior)
        PREFER_INTERNAL,    // Always prefer internal WebView when possible
        PREFER_EXTERNAL,    // Always prefer external browser when possible  
        EXTERNAL_ONLY,      // Only use external browser, no fallback
        INTERNAL_ONLY       // Only use internal WebView, no fallback
    }
    
    /**
     * Assigning this field directly bypasses the setter. A null preference makes allowsFallback
     * true and both prefer checks false.
     */
    public static Type globalPreference = Type.AUTO;
    /**
     * Writing this field directly skips the 1000 ms minimum.
     */
    public static int internalBrowserTimeout = 5000; // 5 seconds default
    
    public static Type getGlobalPreference() {
        return globalPreference;
    }
    
    public static void setGlobalPreference(Type preference) {
        globalPreference = preference;
    }
    
    public static int getInternalBrowserTimeout() {
        return internalBrowserTimeout;
    }
    
    /**
     * Sets the timeout for internal WebView browser attempts.
     * 
     * @param timeoutMs Timeout in milliseconds (default: 5000ms)
     */
    public static void setInternalBrowserTimeout(int timeoutMs) {
        // Values under 1000 are raised to 1000. For example, 200, 0 and -5 all become 1000.
        internalBrowserTimeout = Math.max(1000, timeoutMs); // Minimum 1 second
    }
    
    /**
     * Determines if the current preference allows fallback behavior
     */
    public static boolean allowsFallback() {
        // Only the two *_ONLY types forbid fallback. AUTO and both PREFER_* types allow it.
        return globalPreference != Type.EXTERNAL_ONLY && 
               globalPreference != Type.INTERNAL_ONLY;
    }
    
    /**
     * Determines if the current preference prefers internal browser
     */
    public static boolean shouldPreferInternal() {
        // Under AUTO both this and shouldPreferExternal return false.
        return globalPreference == Type.PREFER_INTERNAL ||
               globalPreference == Type.INTERNAL_ONLY;
    }
    
    /**
     * Determines if the current preference prefers external browser
     */
    public static boolean shouldPreferExternal() {
        return globalPreference == Type.PREFER_EXTERNAL ||
               globalPreference == Type.EXTERNAL_ONLY;
    }
}
