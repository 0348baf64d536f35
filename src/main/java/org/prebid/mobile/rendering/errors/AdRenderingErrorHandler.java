/*
 * Records ad rendering failures in a shared static history, notifies registered listeners, reports
 * each failure to analytics and may run a recovery callback. handleRenderingError is the single
 * path: the category fixes the severity, and the severity picks the log level and decides whether
 * recovery may run. The network, WebView and JavaScript helpers only format a message and details,
 * then call it with a null context and ad unit id. getRecentErrors and clearErrors read or reset
 * the history, and toAdException maps an ErrorInfo to a generic message.
 */
package org.prebid.mobile.rendering.errors;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.analytics.PrebidAnalyticsManager;
import org.prebid.mobile.analytics.events.ErrorEvent;
import org.prebid.mobile.api.exceptions.AdException;

/**
 * Error handling for ad rendering failures
 * Logs errors, notifies listeners and runs optional recovery actions
 */
public class AdRenderingErrorHandler {
    
    /**
     * Keys are the category name plus the time in milliseconds and a sequence number, for example
     * "WEBVIEW_ERROR_1700000000000_1". Each insert that takes the size above 100 evicts one entry.
     */
    public static final ConcurrentHashMap<String, ErrorInfo> recentErrors = new ConcurrentHashMap<>();
    /**
     * The sequence number is appended to every key, so two errors of the same category in the same
     * millisecond get distinct keys instead of one overwriting the other.
     */
    private static final AtomicLong errorSequence = new AtomicLong();
    /**
     * registerErrorListener keeps duplicates out of this list, and handleRenderingError iterates
     * over a copy, so a listener can unregister itself inside onError without a
     * ConcurrentModificationException.
     */
    public static final ArrayList<ErrorListener> errorListeners = new ArrayList<>();
    
    public enum ErrorCategory {
        NETWORK_ERROR,
        PARSING_ERROR,
        RENDERING_ERROR,
        WEBVIEW_ERROR,
        TRACKING_ERROR,
        TIMEOUT_ERROR,
        VALIDATION_ERROR,
        JAVASCRIPT_ERROR,
        MEMORY_ERROR,
        UNKNOWN_ERROR
    }
    
    public enum ErrorSeverity {
        LOW,
        MEDIUM,
        HIGH,
        CRITICAL  // No recovery is attempted
    }
    
    /**
     * Holds one error; its timestamp is taken at construction and drives both the newest-first
     * order in getRecentErrors and eviction in cleanOldErrors.
     */
    public static class ErrorInfo {
        public final ErrorCategory category;
        public final ErrorSeverity severity;
        public final String message;
        public final String details;
        public final long timestamp;
        
        public ErrorInfo(ErrorCategory category, ErrorSeverity severity, String message, String details, String adUnitId) {
            this.category = category;
            this.severity = severity;
            this.message = message;
            this.details = details;
            this.timestamp = System.currentTimeMillis();
        }
    }
    
    /**
     * Interface for error recovery actions
     */
    public interface ErrorRecoveryAction {
        void recover(Context context);
    }
    
    /**
     * Interface for error listeners
     */
    public interface ErrorListener {
        /**
         * Called synchronously on the thread that reported the error; an exception thrown here is
         * logged and does not stop the remaining listeners.
         */
        void onError(ErrorInfo error);
    }
    
    /**
     * Handle rendering error with optional recovery
     */
    public static void handleRenderingError(
        @NonNull Context context,
        @NonNull ErrorCategory category,
        @NonNull String message,
        @Nullable String details,
        @Nullable String adUnitId,
        @Nullable ErrorRecoveryAction recoveryAction
    ) {
        // Determine severity based on category
        ErrorSeverity severity = determineSeverity(category);
        
        // Create error info
        ErrorInfo errorInfo = new ErrorInfo(category, severity, message, details, adUnitId);
        
        // Log the error
        logError(errorInfo);
        
        // Store recent error
        String errorKey = category.name() + "_" + System.currentTimeMillis() + "_" + errorSequence.incrementAndGet();
        // The error is stored before the listeners run, so a listener that calls getRecentErrors
        // already sees it.
        recentErrors.put(errorKey, errorInfo);
        
        // Remove the oldest error when more than 100 are stored
        if (recentErrors.size() > 100) {
            // One eviction per insert keeps the map near 100 entries; for example, the 101st
            // insert removes the entry with the smallest timestamp, bringing the size back to 100.
            cleanOldErrors();
        }
        
        // Notify listeners
        for (ErrorListener listener : new ArrayList<>(errorListeners)) {
            try {
                listener.onError(errorInfo);
            } catch (Exception e) {
                LogUtil.error("AdRenderingErrorHandler", "Error notifying listener: " + e.getMessage());
            }
        }
        
        // Track error for analytics
        trackError(errorInfo, adUnitId);
        
        // Attempt recovery if appropriate
        if (recoveryAction != null && severity != ErrorSeverity.CRITICAL) {
            // Recovery runs only when an action was supplied and the severity is not CRITICAL, so
            // VALIDATION_ERROR and MEMORY_ERROR never recover; a failing action is logged and
            // swallowed.
            try {
                LogUtil.debug("AdRenderingErrorHandler", "Attempting recovery for: " + message);
                recoveryAction.recover(context);
            } catch (Exception e) {
                LogUtil.error("AdRenderingErrorHandler", "Recovery failed: " + e.getMessage());
            }
        }
    }
    
    /**
     * Handle network error
     */
    public static void handleNetworkError(String url, int attemptNumber) {
        // For example, attemptNumber 3 gives "Network request failed (attempt 3)"; the category
        // maps to MEDIUM severity, so the recovery lambda below is allowed to run.
        String message = "Network request failed (attempt " + attemptNumber + ")";
        String details = "URL: " + url;

        ErrorRecoveryAction recovery = context -> {
            LogUtil.debug("AdRenderingErrorHandler", "Retry action for URL: " + url);
        };
        
        handleRenderingError(null, ErrorCategory.NETWORK_ERROR, message, details, null, recovery);
    }
    
    /**
     * Handle WebView error
     */
    public static void handleWebViewError(String failingUrl, int errorCode, String description) {
        String message = "WebView error " + errorCode + ": " + description;
        String details = "URL: " + failingUrl;
        
        handleRenderingError(null, ErrorCategory.WEBVIEW_ERROR, message, details, null, null);
    }
    
    /**
     * Handle JavaScript error
     */
    public static void handleJavaScriptError(String error, String source, int line) {
        String message = "JavaScript error: " + error;
        String details = "Source: " + source + ", Line: " + line;
        
        handleRenderingError(null, ErrorCategory.JAVASCRIPT_ERROR, message, details, null, null);
    }
    
    /**
     * Register error listener
     */
    public static void registerErrorListener(ErrorListener listener) {
        // contains compares with equals, so registering the same listener twice keeps one entry;
        // null is ignored.
        if (listener != null && !errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }
    
    /**
     * Unregister error listener
     */
    public static void unregisterErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }
    
    /**
     * Get recent errors for debugging
     */
    public static List<ErrorInfo> getRecentErrors(int limit) {
        // Sorts a snapshot of the values newest first and returns at most limit entries; with 5
        // stored and a limit of 3, the three latest come back, and a limit of 0 gives an empty
        // list.
        List<ErrorInfo> errors = new ArrayList<>(recentErrors.values());
        errors.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        return errors.subList(0, Math.min(errors.size(), limit));
    }
    
    /**
     * Clear error history
     */
    public static void clearErrors() {
        recentErrors.clear();
    }

    private static ErrorSeverity determineSeverity(ErrorCategory category) {
        // NETWORK and PARSING are MEDIUM, RENDERING and WEBVIEW are HIGH, VALIDATION and MEMORY
        // are CRITICAL, and TRACKING, TIMEOUT, JAVASCRIPT and UNKNOWN fall through to LOW.
        return switch (category) {
            case NETWORK_ERROR, PARSING_ERROR -> ErrorSeverity.MEDIUM;
            case RENDERING_ERROR, WEBVIEW_ERROR -> ErrorSeverity.HIGH;
            case VALIDATION_ERROR -> ErrorSeverity.CRITICAL;
            case MEMORY_ERROR -> ErrorSeverity.CRITICAL;
            default -> ErrorSeverity.LOW;
        };
    }
    
    /**
     * Log error with appropriate level
     */
    private static void logError(ErrorInfo error) {
        String logMessage = "[" + error.severity + "] " + error.category + ": " + 
                           error.message + " - " + error.details;
        
        switch (error.severity) {
            case LOW:
                LogUtil.debug("AdRenderingErrorHandler", logMessage);
                break;
            case MEDIUM:
                LogUtil.warning("AdRenderingErrorHandler", logMessage);
                break;
            case HIGH:
            case CRITICAL:
                LogUtil.error("AdRenderingErrorHandler", logMessage);
                break;
        }
    }
    
    /**
     * Track error for analytics
     */
    private static void trackError(ErrorInfo error, String adUnitId) {
        // Sends one ErrorEvent per handled error through the analytics singleton, passing the enum
        // names as strings; a null adUnitId becomes "unknown" inside ErrorEvent.
        PrebidAnalyticsManager.getInstance().trackEvent(
            new ErrorEvent(
                adUnitId,
                error.category.name(),
                error.severity.name(),
                error.message,
                error.details
            )
        );
    }
    
    private static void cleanOldErrors() {
        // Remove the single oldest error
        long oldest = System.currentTimeMillis();
        String oldestKey = null;
        
        // This is a linear scan for the smallest timestamp; on ties, the first key met wins, and
        // ConcurrentHashMap leaves that iteration order undefined.
        for (String key : recentErrors.keySet()) {
            ErrorInfo info = recentErrors.get(key);

            // The null check covers an entry that another thread removed between reading the key
            // set and calling get.
            if (info != null && info.timestamp < oldest) {
                oldest = info.timestamp;
                oldestKey = key;
            }
        }
        
        if (oldestKey != null) {
            recentErrors.remove(oldestKey);
        }
    }
    
    /**
     * Convert error to AdException
     */
    public static AdException toAdException(ErrorInfo error) {
        String errorMessage;

        // Reduces the category to a short generic message and keeps the internal message and
        // details as the second argument; for example, a TIMEOUT_ERROR becomes "SDK internal
        // error".
        switch (error.category) {
            case NETWORK_ERROR:
                errorMessage = "Server error";
                break;
            case PARSING_ERROR, VALIDATION_ERROR:
                errorMessage = "Invalid request";
                break;
            default:
                errorMessage = "SDK internal error";
                break;
        }
        
        return new AdException(errorMessage, error.message + " - " + error.details);
    }
}
