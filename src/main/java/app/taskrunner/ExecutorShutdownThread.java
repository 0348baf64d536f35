/*
 * Sets the owner's isShutdown flag and then asks its executor service to shut down, logging any
 * runtime failure instead of throwing it.
 */
package app.taskrunner;

import android.util.Log;

/**
 * Marks the {@link EventExecutor} as shut down and stops its executor service.
 */
public final class ExecutorShutdownThread
        extends Thread {

    public final EventExecutor owner;

    public ExecutorShutdownThread(EventExecutor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        try {
            EventExecutor _this = owner;
            // Set before shutdown is called, so the flag is true even if shutdown then throws.
            _this.isShutdown = true;
            Log.d("c", "App is shutting down, terminating the thread executor");
            owner.service.shutdown();
        } catch (RuntimeException e) {
            Log.e("c", "Error in stopping the executor", e);
        }
    }
}
