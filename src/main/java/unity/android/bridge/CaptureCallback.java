/*
 * Camera capture callback that passes its CameraSession to the superclass constructor and
 * overrides buffer-lost notifications with an empty body, so lost buffers cause no action here.
 */
package unity.android.bridge;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public final class CaptureCallback extends com.unity3d.player.o_2 {
    public CaptureCallback(CameraSession frameManager) {
        super(frameManager);
    }

    @Override
    public final void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
    }
}
