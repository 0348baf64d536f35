/*
 * Runnable that carries a long time and two objects to one of nine handlers chosen by kind. Cases
 * 0, 2, 4 and 6 pass second on as a plain Object. Cases 1, 3, 5 and 7 cast it to Context, Thread,
 * String or Function0, so the constructor arguments must match the types that kind expects.
 */
package app.callbacks2;

import android.content.Context;

import com.applovin.impl.sb;
import com.applovin.impl.wq;
import com.applovin.impl.yl_2;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import io.oblatec.internal.r0.l_2;
import io.oblatec.sdk.AdUnit;

import kotlin.jvm.functions.Function0;

public final class TimedTask implements Runnable {
    public final int kind;
    public final long time;
    public final Object first;
    public final Object second;

    /**
     * Fixes kind to 8, which reaches the default branch: ActivityLifecycleTracker.a gets the time
     * first, then the string and the context.
     */
    public TimedTask(long time, String first, Context second) {
        this.kind = 8;
        this.time = time;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                l_2.a_2.g((l_2.a_2) this.first, this.second, this.time);
                return;
            case 1:
                sb.c((sb) this.first, (Context) this.second, this.time);
                return;
            case 2:
                wq.a_2.e((wq.a_2) this.first, this.second, this.time);
                return;
            case 3:
                yl_2.a((yl_2) this.first, (Thread) this.second, this.time);
                return;
            case 4:
                VideoRendererEventListener.EventDispatcher.d((VideoRendererEventListener.EventDispatcher) this.first, this.second, this.time);
                return;
            case 5:
                // CrashlyticsCore.e takes the time before the name, the reverse of the order of
                // this object's fields.
                CrashlyticsCore crashlyticsCore = (CrashlyticsCore) this.first;
                String name = (String) this.second;
                CrashlyticsCore.e(crashlyticsCore, this.time, name);
                return;
            case 6:
                io.bidmachine.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher.g((io.bidmachine.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher) this.first, this.second, this.time);
                return;
            case 7:
                AdUnit adUnit = (AdUnit) this.first;
                Function0 callback = (Function0) this.second;
                AdUnit.a(adUnit, this.time, callback);
                return;
            // Kind 8 and any kind not listed above reach here; first must then be a String and
            // second a Context.
            default:
                String text = (String) this.first;
                Context context = (Context) this.second;
                ActivityLifecycleTracker.a(this.time, text, context);
                return;
        }
    }

    /**
     * This constructor and the next differ only in where the long sits, so overload resolution
     * picks one by argument position: (first, time, second, kind) here and (first, second, time,
     * kind) below.
     */
    public TimedTask(Object first, long time, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.time = time;
        this.second = second;
    }

    public TimedTask(Object obj, Object obj2, long time, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.time = time;
    }
}
