/*
 * Holds a task and its result so that running it later passes the result to onPostExecute on the
 * task's this$0 object.
 */
package app.async;

import com.adjust.sdk.scheduler.AsyncTaskExecutor$a;

public class PostExecuteRunnable implements Runnable {
    public final AsyncTaskExecutor$a task;
    public final Object result;

    public PostExecuteRunnable(AsyncTaskExecutor$a task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        this.task.this$0.onPostExecute(this.result);
    }
}
