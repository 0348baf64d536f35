/*
 * Pairs a context with a SurfaceCaptureView field that stays null until assigned.
 */
package unity.android.bridge;

import android.content.Context;

public final class CaptureViewHolder {
    public final Context context;
    public SurfaceCaptureView captureView = null;

    public CaptureViewHolder(final Context context) {
        this.context = context;
    }
}
