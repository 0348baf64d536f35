/*
 * Runnable that carries a name and two long values to one of eight event targets when run, with
 * kind dictating the owner's type. Every branch passes name, start and end in that order, so only
 * the receiver changes between kinds.
 */
package app.callbacks2;

import com.applovin.impl.q1;
import com.applovin.impl.wq;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import io.oblatec.internal.d.g_2;
import io.oblatec.internal.r0.l_2;

public final class StringTimedTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String name;
    public final long start;
    public final long end;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                l_2.a_2.f((l_2.a_2) this.owner, name, start, end);
                return;
            case 1:
                q1.a_2.a((q1.a_2) this.owner, name, start, end);
                return;
            case 2:
                wq.a_2.j((wq.a_2) this.owner, name, start, end);
                return;
            // Kinds 3 and 4 expect the com.google.android.exoplayer2 dispatchers, while 6 and the
            // default expect the same-named io.bidmachine.media3 types; the two families are not
            // interchangeable casts.
            case 3:
                AudioRendererEventListener.EventDispatcher.j((AudioRendererEventListener.EventDispatcher) this.owner, name, start, end);
                return;
            case 4:
                VideoRendererEventListener.EventDispatcher.h((VideoRendererEventListener.EventDispatcher) this.owner, name, start, end);
                return;
            case 5:
                g_2.a_2.c((g_2.a_2) this.owner, name, start, end);
                return;
            case 6:
                io.bidmachine.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher.a((io.bidmachine.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher) this.owner, name, start, end);
                return;
            // Kind 7 and any unlisted value arrive here, so the owner must then be a media3 video
            // EventDispatcher.
            default:
                io.bidmachine.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher.h((io.bidmachine.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher) this.owner, name, start, end);
                return;
        }
    }

    /**
     * Parameters come in a different order from the fields: start, name, kind, end, owner.
     * Swapping the two longs would silently swap start and end.
     */
    public StringTimedTask(long start, String name, int kind, long end, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
        this.start = start;
        this.end = end;
    }
}
