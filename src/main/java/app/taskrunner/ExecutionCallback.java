package app.taskrunner;

/**
 * Receives the outcome of a task and the data it produced.
 */
public interface ExecutionCallback {
    /**
     * ExecutionRunnable passes null data with FAILURE; SUCCESS data is whatever the task returned,
     * possibly null.
     */
    void onExecutionCompleted(ExecutionResult result, Object data);
}
