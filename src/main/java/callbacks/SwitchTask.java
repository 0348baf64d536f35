/*
 * Argument-free Runnable that turns a mode number into one static call across several SDKs, so
 * many background jobs can share one class. It keeps no state besides the mode.
 */
package callbacks;

import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.appevents.suggestedevents.SuggestedEventsManager;
import com.facebook.internal.instrument.anrreport.ANRDetector;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.inmobi.media.E9;
import com.inmobi.media.Hb;
import com.inmobi.media.Lc;
import com.inmobi.media.Y1;
import com.inmobi.media.b3_2;
import com.inmobi.media.n2_2;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.unifiedId.InMobiUnifiedIdService;

public final class SwitchTask implements Runnable {
    /**
     * Values 0 to 18 have their own cases, and any other value, negatives included, reaches the
     * default call.
     */
    public final int mode;

    public SwitchTask(int arity) {
        this.mode = arity;
    }

    private final void noOp() {}

    @Override
    public final void run() {
        
        switch (mode) {
            // Several neighbouring modes (0–1, 5–8, 13–15) call different methods on the same
            // class, so renumbering a case changes what an already stored mode value does.
            case 0:
                E9.c();
                break;
            case 1:
                E9.a();
                break;
            case 2:
                Hb.f();
                break;
            case 3:
                Lc.b();
                break;
            case 4:
                Y1.a();
                break;
            case 5:
                b3_2.K();
                break;
            case 6:
                b3_2.M();
                break;
            case 7:
                b3_2.O();
                break;
            case 8:
                b3_2.I();
                break;
            case 9:
                n2_2.a();
                break;
            case 10:
                InMobiSdk.b();
                break;
            case 11:
                // Modes 11 and 12 use fully qualified names although the classes are imported; the
                // behaviour is the same.
                com.facebook.appevents.internal.ActivityLifecycleTracker.c();
                break;
            case 12:
                com.inmobi.unifiedId.InMobiUnifiedIdService.a();
                break;
            case 13:
                ModelManager.c();
                break;
            case 14:
                ModelManager.b();
                break;
            case 15:
                ModelManager.a();
                break;
            case 16:
                // do nothing.
                break;
            case 17:
                SuggestedEventsManager.a();
                break;
            case 18:
                // Mode 18 only reads a static field and discards the value; it invokes no method.
                int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
                break;
            // The default branch also handles every value of 19 and above.
            default:
                ANRDetector.a();
                break;
        }
        return;
    }
}
