/*
 * Checks how AdRenderingErrorHandler fans an error out: to registered listeners, to the analytics
 * manager's adapters, and to a recovery callback chosen by category. Listeners, adapters and
 * recorded errors are static state, so each test's registrations are undone after it.
 */
package org.prebid.mobile.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.analytics.AnalyticsAdapter;
import org.prebid.mobile.analytics.PrebidAnalyticsManager;
import org.prebid.mobile.analytics.events.AnalyticsEvent;
import org.prebid.mobile.analytics.events.ErrorEvent;
import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler;
import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler.ErrorCategory;
import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler.ErrorInfo;
import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler.ErrorListener;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRenderingErrorHandlerTest {
    /**
     * Concurrent lists, since the tracked event is awaited on a latch and may arrive from another
     * thread.
     */
    private final List<ErrorInfo> heard = new CopyOnWriteArrayList<>();
    /**
     * A single method-reference object kept in a field, so registering it twice passes the same
     * instance and unregister can find it; each fresh heard::add would be a different object.
     */
    private final ErrorListener listener = heard::add;
    private final List<AnalyticsEvent> tracked = new CopyOnWriteArrayList<>();
    /**
     * Released by the first tracked event.
     */
    private final CountDownLatch trackedLatch = new CountDownLatch(1);
    private final AnalyticsAdapter adapter = new AnalyticsAdapter() {
        @Override public String getName() { return "test"; }
        @Override public void setEnabled(boolean isEnabled) {}
        // Always enabled, so the manager hands it events.
        @Override public boolean isEnabled() { return true; }
        @Override public void track(AnalyticsEvent event) { tracked.add(event); trackedLatch.countDown(); }
        @Override public void flush() {}
    };

    @After
    public void unregister() {
        AdRenderingErrorHandler.unregisterErrorListener(listener);
        PrebidAnalyticsManager.getInstance().removeAdapter(adapter);
        // Clears the recorded errors so that recent-error lookups in later tests start empty.
        AdRenderingErrorHandler.clearErrors();
    }

    /** A WebView error reaches a listener registered twice only once, with HIGH severity, and the analytics adapter. */
    @Test
    public void webViewErrorReachesListenerOnceAndAnalyticsAdapter() throws InterruptedException {
        AdRenderingErrorHandler.registerErrorListener(listener);
        // The same listener is registered a second time.
        AdRenderingErrorHandler.registerErrorListener(listener);
        PrebidAnalyticsManager.getInstance().addAdapter(adapter);

        AdRenderingErrorHandler.handleWebViewError("https://creative.example/ad", 404, "not found");

        assertEquals(1, heard.size());
        assertEquals(ErrorCategory.WEBVIEW_ERROR, heard.get(0).category);
        assertEquals(AdRenderingErrorHandler.ErrorSeverity.HIGH, heard.get(0).severity);
        // The message is built as "WebView error <code>: <description>".
        assertEquals("WebView error 404: not found", heard.get(0).message);
        // Tracking may finish later, so up to 5 s is allowed.
        assertTrue(trackedLatch.await(5, TimeUnit.SECONDS));
        assertEquals("WEBVIEW_ERROR", ((ErrorEvent) tracked.get(0)).errorCategory);
    }

    /** Recovery runs for a recoverable error and is skipped for a critical one. */
    @Test
    public void recoveryRunsExceptForCriticalErrors() {
        // A one-element array, since the lambda cannot assign a captured local.
        int[] recoveries = {0};
        AdRenderingErrorHandler.handleRenderingError(RuntimeEnvironment.getApplication(), ErrorCategory.NETWORK_ERROR,
                "net", null, "unit", context -> recoveries[0]++);
        // Clearing here leaves the validation error as the only recorded one.
        AdRenderingErrorHandler.clearErrors();
        AdRenderingErrorHandler.handleRenderingError(RuntimeEnvironment.getApplication(), ErrorCategory.VALIDATION_ERROR,
                "bad", null, "unit", context -> recoveries[0]++);
        // Only the network error's recovery ran.
        assertEquals(1, recoveries[0]);
        // The newest recorded error, the validation one, converts to an exception whose message
        // mentions an invalid request.
        String converted = AdRenderingErrorHandler.toAdException(AdRenderingErrorHandler.getRecentErrors(1).get(0)).getMessage();
        assertTrue(converted, converted.contains("Invalid request"));
    }

    /** A listener that unregisters itself when told of an error does not stop tracking and recovery. */
    @Test
    public void listenerUnregisteringItselfKeepsRecovery() {
        int[] recoveries = {0};
        ErrorListener once = new ErrorListener() {
            // Removes itself from the listener set while the handler is still notifying.
            @Override public void onError(ErrorInfo error) { AdRenderingErrorHandler.unregisterErrorListener(this); }
        };
        AdRenderingErrorHandler.registerErrorListener(once);
        AdRenderingErrorHandler.handleRenderingError(RuntimeEnvironment.getApplication(), ErrorCategory.NETWORK_ERROR,
                "net", null, "unit", context -> recoveries[0]++);
        // Recovery still ran once, even though the listener set changed during notification.
        assertEquals(1, recoveries[0]);
    }
}
