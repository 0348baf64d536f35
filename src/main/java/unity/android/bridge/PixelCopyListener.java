/*
 * Receives a PixelCopy result and wakes the thread waiting on the semaphore. On success, if the
 * capture view's owner context is an Activity, it posts a SnapshotBackgroundTask to the UI thread.
 */
package unity.android.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.PixelCopy;

import java.util.concurrent.Semaphore;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final SurfaceCaptureView captureView;
    public final Semaphore semaphore;

    public PixelCopyListener(final SurfaceCaptureView captureView, final Semaphore semaphore) {
        this.captureView = captureView;
        this.semaphore = semaphore;
    }

    @Override
    public final void onPixelCopyFinished(final int copyResult) {
        // Releases before the result check, so the waiter in captureSurface unblocks on failure
        // too.
        this.semaphore.release();
        if (copyResult == PixelCopy.SUCCESS) {
            final var context = this.captureView.owner.context;
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new SnapshotBackgroundTask(this));
            }
        }
    }
}
