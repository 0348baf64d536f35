package org.prebid.mobile.rendering.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

import org.prebid.mobile.LogUtil;

public class AdMarkupValidator {
    private static final String TAG = "AdMarkupValidator";
    
    // Patterns for detecting suspicious content
    private static final Pattern SCRIPT_PATTERN = Pattern.compile(
        "(<script[^>]*>.*?</script>)|(javascript:)|(on\\w+\\s*=)", 
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );
    
    public static final Pattern HTML_TAG_PATTERN = Pattern.compile(
        "<[^>]+>", 
        Pattern.CASE_INSENSITIVE
    );
    
    public static class ValidationResult {
        public final boolean valid;
        public final String message;
        public final String sanitizedContent;
        
        // isFullDocument is accepted but not stored
        public ValidationResult(boolean valid, String message, String sanitizedContent, boolean isFullDocument) {
            this.valid = valid;
            this.message = message;
            this.sanitizedContent = sanitizedContent;
        }
        public ValidationResult(boolean valid, String message, String sanitizedContent) {
            this(valid, message, sanitizedContent, false);
        }
    }
    
    /**
     * Validates ADM content for size limits and applies minimal sanitization.
     * Returns valid=false only for empty or oversized content.
     * Logs warnings for suspicious content instead of rejecting.
     */
    public static ValidationResult validateAdMarkup(String adMarkup) {
        if (TextUtils.isEmpty(adMarkup)) {
            return new ValidationResult(false, "ADM is empty", "");
        }
        
        // Size check (1MB limit)
        if (adMarkup.length() > 1048576) {
            LogUtil.warning(TAG, "ADM exceeds maximum size: " + adMarkup.length());
            return new ValidationResult(false, "ADM too large", "");
        }
        

        // A full document is trimmed markup that starts with "<!doctype" or contains "<html"
        // anywhere. Both checks ignore case.
        boolean isFullHtmlDoc = adMarkup.trim().toLowerCase().startsWith("<!doctype") ||
                                adMarkup.trim().toLowerCase().contains("<html");

        if (isFullHtmlDoc) {
            LogUtil.debug(TAG, "ADM is a full HTML document (InMobi style)");
        }
        
        // Basic HTML validation - just check for some HTML tags
        if (!isFullHtmlDoc && !HTML_TAG_PATTERN.matcher(adMarkup).find()) {
            LogUtil.warning(TAG, "ADM doesn't appear to be valid HTML");
        }
        
        // Minimal sanitization - only fix common issues that might break rendering
        String sanitized = adMarkup.replaceAll("target=_blank", "target=\"_blank\"");
        sanitized = sanitized.replaceAll("type=text/javascript", "type=\"text/javascript\"");

        // replace display:none with visibility:hidden on 1x1 img tags
        sanitized = sanitized.replaceAll("(<img[^>]*width=[\"']?1[\"']?[^>]*height=[\"']?1[\"']?[^>]*style=[\"']?)display:\\s*none;?([\"']?[^>]*>)", "$1visibility:hidden;position:absolute;$2");
        

        boolean modified = !adMarkup.equals(sanitized);


        if (modified) {
            LogUtil.debug(TAG, "ADM was sanitized - common HTML attributes fixed");
        }
        

        return new ValidationResult(
            true, 
            modified ? "ADM sanitized" : "ADM valid", 
            sanitized,
            isFullHtmlDoc
        );
    }
    
    /**
     * Wraps a URL in basic HTML inside an iframe
     */
    public static String wrapUrlInHtml(String url, int width, int height) {
        // The URL is HTML-escaped so a quote in it cannot close the src attribute. Width and
        // height are inserted as given.
        return String.format(
            "<html><body style='margin:0;padding:0;'>" +
            "<iframe src='%s' width='%d' height='%d' frameborder='0' scrolling='no'></iframe>" +
            "</body></html>",
            TextUtils.htmlEncode(url), width, height
        );
    }
    
    /**
     * Checks if content is URL-only
     */
    public static boolean isUrlOnly(String content) {
        // content must be non-null. Only http(s) text with no angle brackets counts, and
        // surrounding whitespace is ignored.
        String trimmed = content.trim();
        return (trimmed.startsWith("http://") || trimmed.startsWith("https://")) &&
               !trimmed.contains("<") && !trimmed.contains(">");
    }
}
