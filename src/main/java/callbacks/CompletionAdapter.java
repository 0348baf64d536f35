/*
 * Routes MediaPlayer completion events to one of two handlers on different classes, chosen by
 * mode. Mode 0 expects an f8_2 target and every other mode an o0_2 target.
 */
package callbacks;

import android.media.MediaPlayer;

import com.chartboost.sdk.impl.o0_2;
import com.inmobi.media.f8_2;

public final class CompletionAdapter implements MediaPlayer.OnCompletionListener {
    public final Object target;
    public final int mode;

    public CompletionAdapter(Object onCompletionTarget, int arity) {
        this.mode = arity;
        this.target = onCompletionTarget;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (mode) {
            case 0:
                // The target is stored as Object, so a target of the wrong type fails with
                // ClassCastException here, inside the player's callback.
                f8_2.a((f8_2) target, mp);
                break;
            default:
                o0_2.a((o0_2) target, mp);
                break;
        }
    }
}
