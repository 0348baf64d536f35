/*
 * Outcome a task reports to its ExecutionCallback.
 */
package app.taskrunner;

public enum ExecutionResult {
    SUCCESS,
    FAILURE
}
