/*
 * View that snapshots a SurfaceView into a bitmap and later shows it as its background.
 * captureSurface allocates a bitmap the size of the surface and starts a PixelCopy whose result
 * arrives on a separate handler thread. It then blocks the calling thread for up to 2 seconds
 * until PixelCopyListener releases the semaphore. The listener then posts the background update to
 * the UI thread.
 */
package unity.android.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class SurfaceCaptureView extends View {
    public final CaptureViewHolder owner;
    public Bitmap bitmap;

    public SurfaceCaptureView(final CaptureViewHolder owner, final Context context) {
        super(context);
        this.owner = owner;
    }

    public final void captureSurface(final SurfaceView surfaceView) {
        // createBitmap throws IllegalArgumentException if the surface's width or height is 0, as
        // it is before layout.
        final var bitmap = this.bitmap = Bitmap.createBitmap(
                surfaceView.getWidth(),
                surfaceView.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        final HandlerThread handlerThread = androidx.compose.runtime.snapshots.a_2.g("PlaceHolderView");
        // The semaphore starts with zero permits, so tryAcquire waits for the listener's release.
        final var semaphore = new Semaphore(0);

        PixelCopy.request(
            surfaceView,
            bitmap,
            new PixelCopyListener(this, semaphore),
            new Handler(handlerThread.getLooper())
        );

        try {
            // On timeout, capture goes on without the copy's result and only a warning is logged.
            final boolean res = semaphore.tryAcquire(2000L, TimeUnit.MILLISECONDS);
            if (!res) {
                UnityLog.Log(Log.WARN, "Timeout while copying surface view.");
            }

        } catch (InterruptedException e) {
            UnityLog.Log(Log.ERROR, e.getMessage());
        }

        // The handler thread is stopped on every path, including timeout and interruption.
        handlerThread.quitSafely();
    }
}
