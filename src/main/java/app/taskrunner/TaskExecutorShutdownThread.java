/*
 * Flags the owning TaskManager as shut down, then stops its executor service; a runtime failure
 * during this is logged, not thrown.
 */
package app.taskrunner;

import android.util.Log;

/**
 * Marks the {@link TaskManager} as shut down and stops its executor service.
 */
public final class TaskExecutorShutdownThread
        extends Thread {

    public final TaskManager owner;

    public TaskExecutorShutdownThread(TaskManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        try {
            TaskManager _this = owner;
            // Flagged first, so the owner reads as shut down even when stopping the service fails.
            _this.isShutdown = true;
            Log.d("j", "App is shutting down, terminating the thread executor");
            owner.service.shutdown();
        } catch (RuntimeException e) {
            Log.e("j", "Error in stopping the executor", e);
        }
    }
}
