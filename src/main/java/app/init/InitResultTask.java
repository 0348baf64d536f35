/*
 * Delivers the outcome of an SDK initialization to the listener held by an InitializationNotifier.
 * Kind 0 calls the listener directly. Kind 1 never calls it itself; it posts the callback to the
 * main looper, either as an InitStartTask of kind 0 for success or as a kind-2 InitResultTask that
 * carries the warning text. Every path that calls the listener then sets it to null. The static
 * InitializationNotifier flags record that the run has ended.
 */
package app.init;

import android.os.Handler;
import android.os.Looper;

import app.callbacks3.MultiCallback;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.sdk.InitializationNotifier;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

/**
 * Reports the result of a Prebid SDK initialization to the {@link InitializationNotifier}'s listener.
 * Kind 0 reports a failure, clears {@link PrebidContextHolder} and resets the notifier state;
 * kind 1 logs the result and posts the listener callback on the main thread;
 * any other kind reports a server status warning.
 */
public final class InitResultTask implements Runnable {
    public final int kind;
    public final InitializationNotifier notifier;
    public final String message;

    /**
     * The message is the error text for kind 0 and the warning text for the default kind. For kind
     * 1, null means success and a non-null value is reported as a warning.
     */
    public InitResultTask(InitializationNotifier notifier, String failureMessage, int kind) {
        this.kind = kind;
        this.notifier = notifier;
        this.message = failureMessage;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String failureMessage = this.message;
                InitializationNotifier notifier = this.notifier;
                LogUtil.error(failureMessage);
                // The listener may be absent, so the failure is still logged and the state below
                // is still reset when nobody is notified.
                if (notifier.listener != null) {
                    InitializationStatus failedStatus = InitializationStatus.FAILED;
                    failedStatus.setDescription(failureMessage);
                    ((MultiCallback) notifier.listener).onInitializationComplete(failedStatus);
                }
                PrebidContextHolder.clearContext();
                // Dropping the listener and clearing initializationInProgress happen on every
                // failure, so the notifier is left idle whether or not a listener existed.
                notifier.listener = null;
                InitializationNotifier.initializationInProgress = false;
                return;
            }
            case 1: {
                InitializationNotifier notifier = this.notifier;
                String failureMessage = this.message;
                if (failureMessage == null) {
                    LogUtil.debug("InitializationNotifier", "Prebid SDK 1.0.0 initialized");
                    if (notifier.listener != null) {
                        InitStartTask task = new InitStartTask(notifier, 0);
                        // The callback is posted rather than called, so the listener runs on the
                        // main thread. The flags below are set before that posted task runs.
                        new Handler(Looper.getMainLooper()).post(task);
                    }
                } else {
                    LogUtil.error("InitializationNotifier", failureMessage);
                    if (notifier.listener != null) {
                        InitResultTask task = new InitResultTask(notifier, failureMessage, 2);
                        new Handler(Looper.getMainLooper()).post(task);
                    }
                }
                InitializationNotifier.tasksCompleted = true;
                InitializationNotifier.initializationInProgress = false;
                return;
            }
            default: {
                String warningMessage = this.message;
                InitializationStatus warningStatus = InitializationStatus.SERVER_STATUS_WARNING;
                warningStatus.setDescription(warningMessage);
                InitializationNotifier notifier = this.notifier;
                ((MultiCallback) notifier.listener).onInitializationComplete(warningStatus);
                notifier.listener = null;
                return;
            }
        }
    }
}
