package org.prebid.mobile.rendering.models;

public class BrowserClickHandling {

    public enum BrowserPreference {
        EXTERNAL_BROWSER,  // Always open in external browser
        INTERNAL_BROWSER,  // Always open in internal WebView browser
        AUTO               // Auto-detect based on URL type
    }

    // Store the global preference (default to AUTO)
    public static BrowserPreference globalPreference = BrowserPreference.AUTO;

    // Get the global browser preference
    public static BrowserPreference getGlobalBrowserPreference() {
        return globalPreference;
    }

    // Set the global browser preference
    public static void setGlobalBrowserPreference(BrowserPreference preference) {
        globalPreference = preference;
    }

    // Determine if a URL should use external browser based on current preference
    public static boolean shouldUseExternalBrowser(String url) {
        // EXTERNAL_BROWSER and INTERNAL_BROWSER decide without looking at the URL, so a null url
        // is only handled under AUTO.
        switch (globalPreference) {
            case EXTERNAL_BROWSER:
                return true;

            case INTERNAL_BROWSER:
                return false;

            case AUTO:
            default:
                // Default behavior - check URL type, ignoring case
                if (url == null) {
                    return false;
                }
                String lowerUrl = url.toLowerCase();
                return lowerUrl.contains("play.google.com") ||
                        lowerUrl.contains("apps.apple.com") ||
                        lowerUrl.contains("itunes.apple.com") ||
                        lowerUrl.startsWith("market://") ||
                        lowerUrl.startsWith("tel:") ||
                        lowerUrl.startsWith("sms:") ||
                        lowerUrl.startsWith("mailto:") ||
                        lowerUrl.startsWith("geo:") ||
                        lowerUrl.startsWith("whatsapp:");
        }
    }
}
