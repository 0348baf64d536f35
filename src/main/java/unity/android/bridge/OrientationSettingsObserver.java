/*
 * On each change notification, reads the system accelerometer_rotation setting through the content
 * resolver of the listener's b field and passes the value to nativeUpdateOrientationLockState.
 */
package unity.android.bridge;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.unity3d.player.OrientationLockListener;

public final class OrientationSettingsObserver extends ContentObserver {
    public final OrientationLockListener listener;

    public OrientationSettingsObserver(final Handler handler, final OrientationLockListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public final void onChange(boolean selfChange) {
        final var listener = this.listener;
        // A null listener turns change notifications into no-ops.
        if (listener != null) {
            // The setting is 1 when auto-rotate is on and 0 when it is off; 0 is also used when it
            // is absent.
            final var accelerometerRotation = Settings.System.getInt(listener.b.getContentResolver(), "accelerometer_rotation", 0);
            listener.nativeUpdateOrientationLockState(accelerometerRotation);
        }
    }
}
