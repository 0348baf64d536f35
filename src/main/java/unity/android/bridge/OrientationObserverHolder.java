/*
 * Pairs a context with an OrientationSettingsObserver field that stays null until assigned.
 */
package unity.android.bridge;

import android.content.Context;

public final class OrientationObserverHolder {
    public final Context context;
    public OrientationSettingsObserver observer;

    public OrientationObserverHolder(final Context context) {
        this.context = context;
    }
}
