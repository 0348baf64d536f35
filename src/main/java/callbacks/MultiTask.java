/*
 * One Runnable carries many deferred calls across several SDKs. It stores a target, an argument
 * and a mode, and run() casts the target and argument to the types that mode's case expects before
 * calling out. Both fields are untyped, so the caller must pair each mode with matching objects; a
 * mismatch throws ClassCastException when the task runs, not when it is built. Most modes forward
 * to a single static method. Mode 22 runs a nested Runnable inside an activated context, and mode
 * 24 checks the video playback position inline.
 */
package callbacks;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEvent;
import com.facebook.appevents.ondeviceprocessing.OnDeviceProcessingManager;
import com.inmobi.media.A4;
import com.inmobi.media.J1;
import com.inmobi.media.Kb;
import com.inmobi.media.L7;
import com.inmobi.media.N0;
import com.inmobi.media.N1;
import com.inmobi.media.O7;
import com.inmobi.media.S9;
import com.inmobi.media.V6;
import com.inmobi.media.W7;
import com.inmobi.media.X0;
import com.inmobi.media.X5;
import com.inmobi.media.Y1;
import com.inmobi.media.b2_2;
import com.inmobi.media.i1_2;
import com.inmobi.media.i5_2;
import com.inmobi.media.j7_2;
import com.inmobi.media.ja_2;
import com.inmobi.media.k0_2;
import com.inmobi.media.k3_2;
import com.inmobi.media.k7_2;
import com.inmobi.media.k_2;
import com.inmobi.media.kc;
import com.inmobi.media.ma_2;
import com.inmobi.media.o0_2;
import com.inmobi.media.qb_2;
import com.inmobi.media.t5_2;
import com.inmobi.media.w0_2;
import com.inmobi.media.x8_2;
import com.inmobi.media.y5_2;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.vungle.ads.internal.persistence.FilePreferences;

import in.mellavo.admon.adSources.max.appOpen.MaxAppOpenModel;
import in.mellavo.admon.adSources.prebid.PrebidUtils;
import in.mellavo.admon.model.adUnitModel.AdUnit;

import java.util.HashMap;
import java.util.Map;

import net.pubnative.lite.sdk.analytics.ReportingController;
import net.pubnative.lite.sdk.analytics.ReportingEvent;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.rendering.video.AdViewProgressUpdateTask;
import org.prebid.mobile.rendering.video.VideoCreativeView;
import org.prebid.mobile.rendering.video.VideoPlayerView;

import telemetry.ActivatableContext;
import telemetry.ActiveScope;

public final class MultiTask implements Runnable {
    /**
     * Receiver of the chosen call. Its expected type depends on mode, and for some modes it is a
     * Context, Map, Integer or WindowInsets.
     */
    public final Object target;
    /**
     * Second value for the chosen call, also cast per mode; in mode 22 it is the Runnable to
     * execute.
     */
    public final Object arg;
    /**
     * Selects the case in run(). Values 0 to 28 have their own case, and any other value reaches
     * the ReportingController call in the default branch.
     */
    public final int mode;

    /**
     * Constructor that always builds mode 26. Its parameter order puts the String first, and that
     * String is stored in arg, not target.
     */
    public MultiTask(String runArg, AppEvent runTarget) {
        this.mode = 26;
        this.arg = runArg;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        
        // Each case casts before it calls, so a mismatched target or arg fails at the cast.
        switch (mode) {
            case 0:
                Kb.a((Kb) target, (String) arg);
                return;
            case 1:
                N0.a((Context) target, (N0) arg);
                return;
            case 2:
                S9.a((S9) target, (String) arg);
                return;
            case 3:
                V6.a((V6) target, (kc) arg);
                return;
            case 4:
                X0.b((k_2) target, (String) arg);
                return;
            case 5:
                X5.a((X5) target, (Context) arg);
                return;
            case 6:
                Y1.a((N1) target, (A4) arg);
                return;
            case 7:
                b2_2.a((b2_2) target, (ViewGroup) arg);
                return;
            case 8:
                i1_2.a((i1_2) target, (RelativeLayout) arg);
                return;
            case 9:
                i5_2.a((i5_2) target, (k0_2) arg);
                return;
            case 10:
                ja_2.a((ja_2) target, (ma_2) arg);
                return;
            // Modes 11 to 13 put the non-Context value in target and the Context in arg, the
            // reverse of modes 1 and 17.
            case 11:
                k3_2.b((WindowInsets) target, (Context) arg);
                return;
            case 12:
                k3_2.a((Map) target, (Context) arg);
                return;
            case 13:
                k3_2.a((Integer) target, (Context) arg);
                return;
            case 14:
                // Mode 14 passes target uncast, so it accepts any object type.
                k7_2.a(target, (k7_2) arg);
                return;
            case 15:
                o0_2.a((j7_2) target, (w0_2) arg);
                return;
            case 16:
                t5_2.a((t5_2) target, (W7) arg);
                return;
            case 17:
                w0_2.a((Context) target, (w0_2) arg);
                return;
            case 18:
                w0_2.a((w0_2) target, (qb_2) arg);
                return;
            case 19:
                w0_2.a((w0_2) target, (JSONObject) arg);
                return;
            case 20:
                x8_2.a((L7) target, (O7) arg);
                return;
            case 21:
                y5_2.a((y5_2) target, (J1) arg);
                return;
            case 22:
                // Makes the stored context current around the nested Runnable. Try-with-resources
                // closes the scope whether or not the Runnable throws, and any exception still
                // propagates.
                io.opentelemetry.context.Context context = (io.opentelemetry.context.Context) target;
                java.lang.Runnable runnable = (java.lang.Runnable) arg;
                try (ActiveScope ignored = ((ActivatableContext) context).makeCurrent()) {
                    runnable.run();
                }
                return;
            case 23:
                InMobiSdk.c((SdkInitializationListener) target, (String) arg);
                return;
            case 24:
                {
                    // Stops playback once the VAST or auto-close time is reached and records the position.
                    AdViewProgressUpdateTask task = (AdViewProgressUpdateTask) target;
                    VideoCreativeView creativeView = (VideoCreativeView) arg;
                    // The auto-close time may be null, and null skips that check.
                    Integer autoCloseTime = task.m;
                    long videoDuration = task.c;
                    try {
                        VideoPlayerView videoPlayerView = creativeView.getVideoPlayerView();
                        // If there is no player view, all checks are skipped and task.a keeps its
                        // value.
                        if (videoPlayerView != null) {
                            long currentPosition = videoPlayerView.getCurrentPosition();
                            // A VAST duration of -1 skips the VAST stop check.
                            long vastDuration = task.i;
                            if (vastDuration != -1L && currentPosition >= vastDuration) {
                                LogUtil.debug(VideoCreativeView.class.getName(),
                                        "VAST duration reached, video interrupted. VAST duration:" + task.i
                                        + " ms, Video duration: " + videoDuration + " ms");
                                videoPlayerView.forceStop();
                            }
                            // The two limits are checked independently, so a position past both
                            // calls forceStop twice in one run.
                            if (autoCloseTime != null && currentPosition >= autoCloseTime.intValue()) {
                                LogUtil.debug("Auto close time reached. Auto close time: " + autoCloseTime + " ms");
                                videoPlayerView.forceStop();
                            }
                            // When the player reports 0 after a positive position was recorded,
                            // the full video duration is stored instead. For example, a=12000,
                            // position 0 and duration 30000 give a=30000, while position 8000
                            // gives a=8000.
                            if (currentPosition == 0L && task.a > 0L) {
                                task.a = videoDuration;
                            } else {
                                task.a = currentPosition;
                            }
                        }
                    } catch (Exception e) {
                        PrebidUtils.logError(e,
                                new StringBuilder("Getting currentPosition from VideoCreativeView  failed: "),
                                "AdViewProgressUpdateTask");
                    }
                    return;
                }
            case 25:
                FilePreferences.a((FilePreferences) target, (HashMap) arg);
                return;
            case 26:
                OnDeviceProcessingManager.a((String) arg, (AppEvent) target);
                return;
            case 27:
                LevelPlayNativeAd.e((LevelPlayNativeAd) target, (IronSourceError) arg);
                return;
            case 28:
                MaxAppOpenModel.runLoadAppOpenAd((MaxAppOpenModel) target, (AdUnit) arg);
                return;
            // The default branch covers every mode above 28 and all negative values.
            default:
                ReportingController.b((ReportingController) target, (ReportingEvent) arg);
                return;
        }
    }

    /**
     * General constructor. Mode comes first here, and target and arg are stored uncast, so type
     * errors surface only in run().
     */
    public MultiTask(int arity, Object runTarget, Object runArg) {
        this.mode = arity;
        this.target = runTarget;
        this.arg = runArg;
    }
}
