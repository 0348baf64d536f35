package app.taskrunner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs a {@link Task2} and reports its outcome to an {@link ExecutionCallback}:
 * kind 0 reports on the current thread, kind 1 hands the result to
 * {@link TaskManager#runAsyncAndCallback} and reports a failure on the current thread, any other
 * kind reports on the main thread.
 */
public final class ExecutionRunnable
        implements Runnable {

    public final int kind;

    public final Task2 task;
    public final ExecutionCallback callback;

    public ExecutionRunnable(Task2 task, ExecutionCallback callback, int kind) {
        this.kind = kind;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                Object result = null;
                // Starts as FAILURE and becomes SUCCESS only when run returns; the finally reports
                // even when an Error escapes.
                ExecutionResult executionResult = ExecutionResult.FAILURE;
                try {
                    result = task.run();
                    executionResult = ExecutionResult.SUCCESS;
                } catch (Exception e) {
                    Log.e("j", "Error running the thread", e);
                } finally {
                    if (callback != null) {
                        callback.onExecutionCompleted(executionResult, result);
                    }
                }
            }
            case 1 -> {
                Object result = null;
                // A RuntimeException reports FAILURE with null data; an Error skips the callback
                // and propagates.
                try {
                    result = task.run();
                } catch (RuntimeException e) {
                    Log.e("j", "Error running the thread", e);
                    if (callback != null) {
                        callback.onExecutionCompleted(ExecutionResult.FAILURE, null);
                    }
                    return;
                }
                if (callback != null) {
                    TaskManager.getInstance().runAsyncAndCallback(new io.bidmachine.media3.common.i_2(result, 13), callback);
                }
            }
            default -> {
                Object result;
                try {
                    result = task.run();
                } catch (Exception e) {
                    Log.e("j", "Error running the thread", e);
                    // On failure the callback gets FAILURE with null data on the main thread;
                    // non-Exception throwables are posted, then rethrown.
                    new Handler(Looper.getMainLooper()).post(new CallbackRunnable(callback, null, 1));
                    return;
                } catch (Throwable t) {
                    new Handler(Looper.getMainLooper()).post(new CallbackRunnable(callback, null, 1));
                    throw t;
                }
                // Posted rather than called inline, so this kind always reports on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new CallbackRunnable(callback, result, 0));
            }
        }
    }
}
