/*
 * Delivers a stored result to an ExecutionCallback when run, reporting SUCCESS for kind 0 and
 * FAILURE for any other kind; with a null callback it does nothing.
 */
package app.taskrunner;

/**
 * Delivers a result to an {@link ExecutionCallback}: kind 0 as SUCCESS, any other kind as FAILURE.
 */
public final class CallbackRunnable
        implements Runnable {

    public final int kind;

    public final ExecutionCallback callback;
    /**
     * Passed on as is in both branches; ExecutionRunnable posts null here when its task failed.
     */
    public final Object result;

    public CallbackRunnable(ExecutionCallback callback, Object result, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ExecutionCallback callback = this.callback;
                if (callback != null)
                    callback.onExecutionCompleted(ExecutionResult.SUCCESS, result);
            }
            default -> {
                ExecutionCallback callback = this.callback;
                if (callback != null)
                    callback.onExecutionCompleted(ExecutionResult.FAILURE, result);
            }
        }
    }
}
