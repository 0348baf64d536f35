/*
 * Routes MediaPlayer info events to one of two handlers by mode, casting the shared Object target:
 * mode 0 needs f8_2 and anything else needs o0_2.
 */
package callbacks;

import android.media.MediaPlayer;

import com.chartboost.sdk.impl.o0_2;
import com.inmobi.media.f8_2;

public final class InfoAdapter implements MediaPlayer.OnInfoListener {
    public final Object target;
    public final int mode;

    public InfoAdapter(Object onInfoTarget, int arity) {
        this.mode = arity;
        this.target = onInfoTarget;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int p2, int p3) {
        
        // The handler's boolean is passed back as the listener's answer on whether the info event
        // was handled.
        switch (mode) {
            case 0:
                return f8_2.b((f8_2) target, mp, p2, p3);
            default:
                return o0_2.a((o0_2) target, mp, p2, p3);
        }
    }
}
