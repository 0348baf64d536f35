/*
 * Routes MediaPlayer error events to one of two handlers chosen by mode, casting the Object target
 * to the type that handler needs.
 */
package callbacks;

import android.media.MediaPlayer;

import com.chartboost.sdk.impl.o0_2;
import com.inmobi.media.f8_2;

public final class ErrorAdapter implements MediaPlayer.OnErrorListener {
    public final Object target;
    public final int mode;

    public ErrorAdapter(Object onErrorTarget, int arity) {
        this.mode = arity;
        this.target = onErrorTarget;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int p2, int p3) {
        
        // The handler's boolean is returned unchanged; a false result lets MediaPlayer go on to
        // call its completion listener.
        switch (mode) {
            case 0:
                return f8_2.a((f8_2) target, mp, p2, p3);
            default:
                return o0_2.b((o0_2) target, mp, p2, p3);
        }
    }
}
