/*
 * Second half of the initialization handoff. Kind 0 reports SUCCEEDED to the notifier's listener
 * and then clears it so it is not called twice. Any other kind starts background initialization
 * work on a fresh executor.
 */
package app.init;

import app.callbacks3.MultiCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;
import org.prebid.mobile.rendering.sdk.InitializationNotifier;
import org.prebid.mobile.rendering.sdk.SdkInitializer;

/**
 * Notifies the listener of successful initialization, or runs {@link SdkInitializer#runBackgroundTasks} for a new run.
 */
public final class InitStartTask implements Runnable {
    public final int kind;
    public final InitializationNotifier notifier;

    public InitStartTask(InitializationNotifier notifier, int kind) {
        this.kind = kind;
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                InitializationNotifier notifier = this.notifier;
                SdkInitializationListener listener = notifier.listener;
                InitializationStatus success = InitializationStatus.SUCCEEDED;
                ((MultiCallback) listener).onInitializationComplete(success);
                notifier.listener = null;
                return;
            }
            default: {
                InitializationNotifier notifier = this.notifier;
                // Thread pool with 2 threads
                ExecutorService executor = Executors.newFixedThreadPool(2);
                // A new pool is created each time this kind runs and is handed, with the notifier,
                // to SdkInitializer.
                SdkInitializer.runBackgroundTasks(notifier, executor);
                return;
            }
        }
    }
}
