/*
 * Sets the capture view's background to the copied bitmap layered over solid black, so any area
 * the bitmap leaves transparent shows black.
 */
package unity.android.bridge;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class SnapshotBackgroundTask implements Runnable {
    public final PixelCopyListener holder;

    public SnapshotBackgroundTask(final PixelCopyListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        final var blackDrawable = new ColorDrawable(Color.BLACK);
        final var holder = this.holder;
        final var view = holder.captureView;
        // Reads the bitmap filled by PixelCopy, so it must run only after a successful copy and on
        // the UI thread; PixelCopyListener posts it that way.
        final var bitmapDrawable = new BitmapDrawable(view.getResources(), view.bitmap);
        view.setBackground(new LayerDrawable(new Drawable[] {blackDrawable, bitmapDrawable}));
    }
}
