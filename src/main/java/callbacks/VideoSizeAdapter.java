/*
 * Routes MediaPlayer video-size changes to one of two handlers. The target is stored as a View and
 * cast to f8_2 in mode 0 or to m6_2 otherwise, so it must be an instance of the type its mode
 * needs.
 */
package callbacks;

import android.media.MediaPlayer;
import android.view.View;

import com.inmobi.media.f8_2;
import com.inmobi.media.m6_2;

public final class VideoSizeAdapter implements MediaPlayer.OnVideoSizeChangedListener {
    public final View target;
    public final int mode;

    public VideoSizeAdapter(View onVideoSizeChangedTarget, int arity) {
        this.mode = arity;
        this.target = onVideoSizeChangedTarget;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int p2, int p3) {
        switch (mode) {
            case 0:
                f8_2.c((f8_2) target, mp, p2, p3);
                break;
            default:
                m6_2.a((m6_2) target, mp, p2, p3);
                break;
        }
    }
}
