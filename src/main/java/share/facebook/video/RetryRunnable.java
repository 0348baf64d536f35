/*
 * Deferred retry of an upload task that re-runs the task with the next attempt number, guarded by
 * the crash shield like the failure report.
 */
package share.facebook.video;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final class RetryRunnable implements Runnable {

    public final VideoUploadTask task;

    public RetryRunnable(VideoUploadTask videoUploadTask) {
        this.task = videoUploadTask;
    }

    @Override
    public final void run() {
        if (!CrashShieldHandler.isObjectCrashing(this)) {
            try {
                VideoUploadTask videoUploadTask = this.task;
                // Passes attempt + 1, so a task created with attempt 0 retries as attempt 1.
                // VideoUploadTask stops scheduling retries once attempt reaches 2.
                videoUploadTask.retry(videoUploadTask.attempt + 1);
            } catch (Throwable th) {
                CrashShieldHandler.handleThrowable(th, this);
            }
        }
    }
}
