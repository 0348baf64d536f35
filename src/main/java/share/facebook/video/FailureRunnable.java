/*
 * Deferred failure report for one upload task. When run, it passes the task's session and last
 * response, together with the exception and video id, to VideoUploader.h.
 */
package share.facebook.video;

import com.facebook.FacebookException;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.share.internal.VideoUploader;

public final class FailureRunnable implements Runnable {

    public final VideoUploadTask task;

    public final FacebookException exception;

    public final String videoId;

    public FailureRunnable(VideoUploadTask videoUploadTask, FacebookException facebookException, String videoId) {
        this.task = videoUploadTask;
        this.exception = facebookException;
        this.videoId = videoId;
    }

    @Override
    public final void run() {
        // Does nothing once the crash shield has flagged this instance, and routes any throwable
        // to the shield instead of letting it escape the thread that runs it.
        if (!CrashShieldHandler.isObjectCrashing(this)) {
            try {
                VideoUploadTask videoUploadTask = this.task;
                VideoUploader.h(videoUploadTask.uploadSession, this.exception, videoUploadTask.response, this.videoId);
            } catch (Throwable th) {
                CrashShieldHandler.handleThrowable(th, this);
            }
        }
    }
}
