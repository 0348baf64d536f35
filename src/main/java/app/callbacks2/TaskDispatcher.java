/*
 * Runnable that carries a selector and three untyped references, and on run performs one deferred
 * call chosen by that selector. The constructor stores everything and does no checking. run()
 * casts target, first and second to the types the chosen branch expects and forwards them, so the
 * pairing of kind with argument types is decided entirely by whoever builds the instance. A
 * mismatch shows up as a ClassCastException only when run executes, not at construction. Most
 * branches only forward the values. Cases 1, 3, 7, 15 and 22 also convert arguments, check state
 * or handle errors before or after the call.
 */
package app.callbacks2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.room.QueryInterceptorDatabase;
import androidx.work.Configuration;
import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.utils.futures.SettableFuture;

import com.amazon.device.ads.DtbOmSdkSessionManager;
import com.applovin.sdk.AppLovinPostbackListener;
import com.facebook.bolts.CancellationToken;
import com.facebook.bolts.Task;
import com.facebook.bolts.TaskCompletionSource;
import com.facebook.login.CustomTabLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.facebook.login.NativeAppLoginMethodHandler;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaSourceList;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.l0_2;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.rtsp.RtpDataLoadable;
import com.google.android.exoplayer2.source.rtsp.RtspMessageChannel;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.Store;
import com.iab.omid.library.amazon.adsession.FriendlyObstructionPurpose;
import com.ironsource.a5_2;
import com.ironsource.bk_2;
import com.ironsource.bm_2;
import com.ironsource.ek_2;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.n4_2;
import com.ironsource.n4_2$c;
import com.ogury.ad.internal.h1_2;
import com.ogury.ad.internal.v8_2;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import builders.QueueInfoBuilder;

import io.oblatec.internal.b.t_2;
import io.oblatec.internal.e.i_2;
import io.oblatec.internal.r0.l_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/* Runs one of several deferred callbacks, selected by kind, with a target and two arguments. */
public final class TaskDispatcher implements Runnable {

    /**
     * Selects the branch in run. Values 0 through 28 each have their own case, and every other
     * value, negative ones included, falls to the default branch.
     */
    public final int kind;
    /**
     * Receiver of the chosen call. Its concrete type depends on kind, so the constructor cannot
     * check it.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * The parameter order differs from the field order: target comes first, then kind, then the
     * two arguments.
     */
    public TaskDispatcher(Object target, int kind, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                l_2.a_2.h((l_2.a_2) this.target, (t_2) this.first, (i_2) this.second);
                return;
            case 1:
                QueryInterceptorDatabase database = (QueryInterceptorDatabase) this.target;
                String sqlQuery = (String) this.first;
                Object[] bindArgs = (Object[]) this.second;
                // Case 1 receives bind arguments as an Object[] and turns them into a List with
                // ArraysKt.toList. Case 2 already holds an ArrayList and passes it as is. Either
                // way the same onQuery callback gets a query string plus a List, for example {5,
                // "x"} becomes [5, "x"].
                database.f.onQuery(sqlQuery, ArraysKt.toList(bindArgs));
                return;
            case 2:
                QueryInterceptorDatabase queryDatabase = (QueryInterceptorDatabase) this.target;
                String query = (String) this.first;
                ArrayList queryArgs = (ArrayList) this.second;
                queryDatabase.f.onQuery(query, queryArgs);
                return;
            case 3:
                SettableFuture update = (SettableFuture) this.target;
                WorkManagerImpl this_updateWorkImpl = (WorkManagerImpl) this.first;
                WorkRequest workRequest = (WorkRequest) this.second;
                // If the future was cancelled before this runs, no update is attempted and the
                // future is left untouched.
                if (!update.isCancelled()) {
                    try {
                        Processor processor = this_updateWorkImpl.getProcessor();
                        WorkDatabase workDatabase = this_updateWorkImpl.getWorkDatabase();
                        Configuration configuration = this_updateWorkImpl.getConfiguration();
                        List<Scheduler> schedulers = this_updateWorkImpl.getSchedulers();
                        // The processor, database, configuration and schedulers are read from the
                        // WorkManagerImpl at run time, not at construction. The outcome of
                        // WorkerUpdater.a becomes the future's value.
                        update.set(WorkerUpdater.a(processor, workDatabase, configuration, schedulers, workRequest.getWorkSpec(), workRequest.getTags()));
                        return;
                    } catch (Throwable throwable) {
                        // Any failure while gathering these or updating is stored in the future
                        // instead of escaping run, so whoever waits on the future sees the
                        // throwable.
                        update.setException(throwable);
                        return;
                    }
                }
                return;
            case 4:
                // Cases 4 and 5 pass the function and an arbitrary value of any type through
                // unchanged.
                h1_2.a((h1_2) this.target, (Function1) this.first, this.second);
                return;
            case 5:
                v8_2.a((v8_2) this.target, (Function1) this.first, this.second);
                return;
            case 6:
                RtpDataLoadable loadable = (RtpDataLoadable) this.target;
                String session = (String) this.first;
                com.google.android.exoplayer2.source.rtsp.a_2 timing = (com.google.android.exoplayer2.source.rtsp.a_2) this.second;
                // Delivers the session string and the timing object to the listener held in the
                // loadable's c field.
                loadable.c.onTransportReady(session, timing);
                return;
            case 7:
                RtspMessageChannel.c_2 sender = (RtspMessageChannel.c_2) this.target;
                byte[] message = (byte[]) this.first;
                List<String> messagesToSend = (List) this.second;
                try {
                    // Only the raw bytes are written. The message list is used solely to report a
                    // failed write.
                    sender.b.write(message);
                    return;
                } catch (Exception writeError) {
                    // A write error is reported to the listener only while the outer channel's i
                    // flag is false. Otherwise the exception is dropped and run returns normally.
                    if (!sender.this$0.i) {
                        sender.this$0.b.onSendingFailed(messagesToSend, writeError);
                        return;
                    }
                    return;
                }
            case 8:
                com.amazon.aps.ads.util.adview.f_2.a((com.amazon.aps.ads.util.adview.f_2) this.target, (String) this.first, (ValueCallback) this.second);
                return;
            case 9:
                DtbOmSdkSessionManager.c((DtbOmSdkSessionManager) this.target, (View) this.first, (FriendlyObstructionPurpose) this.second);
                return;
            case 10:
                com.applovin.impl.adview.a_2.n((com.applovin.impl.adview.a_2) this.target, (String) this.first, (String) this.second);
                return;
            case 11:
                com.applovin.impl.sdk.network.b_2.f((com.applovin.impl.sdk.network.b_2) this.target, (com.applovin.impl.sdk.network.d_2) this.first, (AppLovinPostbackListener) this.second);
                return;
            case 12:
                // The cancellation token, completion source and callable are forwarded together to
                // the companion's d method.
                Task.Companion.d((CancellationToken) this.target, (TaskCompletionSource) this.first, (Callable) this.second);
                return;
            case 13:
                CustomTabLoginMethodHandler.a((CustomTabLoginMethodHandler) this.target, (LoginClient.Request) this.first, (Bundle) this.second);
                return;
            case 14:
                NativeAppLoginMethodHandler.a((NativeAppLoginMethodHandler) this.target, (LoginClient.Request) this.first, (Bundle) this.second);
                return;
            case 15:
                l0_2 periodQueue = (l0_2) this.target;
                QueueInfoBuilder queueBuilder = (QueueInfoBuilder) this.first;
                MediaSource.MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.second;
                // The builder is built when run executes, so changes made to it after this object
                // was created still reach updateMediaPeriodQueueInfo.
                periodQueue.c.updateMediaPeriodQueueInfo(queueBuilder.build(), mediaPeriodId);
                return;
            case 16:
                MediaSourceList.a_2 forwarder = (MediaSourceList.a_2) this.target;
                Pair periodEventInfo = (Pair) this.first;
                Exception exception = (Exception) this.second;
                // The Pair is unpacked positionally: its first element must be an Integer and its
                // second a MediaPeriodId. Both go to the listener in the outer object's h field
                // along with the exception.
                forwarder.this$0.h.onDrmSessionManagerError((Integer) periodEventInfo.first, (MediaSource.MediaPeriodId) periodEventInfo.second, exception);
                return;
            case 17:
                AudioRendererEventListener.EventDispatcher.d((AudioRendererEventListener.EventDispatcher) this.target, (Format) this.first, (DecoderReuseEvaluation) this.second);
                return;
            case 18:
                DrmSessionEventListener.EventDispatcher.e((DrmSessionEventListener.EventDispatcher) this.target, (DrmSessionEventListener) this.first, (Exception) this.second);
                return;
            case 19:
                MediaSourceEventListener.EventDispatcher.e((MediaSourceEventListener.EventDispatcher) this.target, (MediaSourceEventListener) this.first, (MediaLoadData) this.second);
                return;
            case 20:
                VideoRendererEventListener.EventDispatcher.i((VideoRendererEventListener.EventDispatcher) this.target, (Format) this.first, (DecoderReuseEvaluation) this.second);
                return;
            case 21:
                CrashlyticsCore.i((CrashlyticsCore) this.target, (Throwable) this.first, (Map) this.second);
                return;
            case 22:
                com.google.firebase.messaging.l_2 service = (com.google.firebase.messaging.l_2) this.target;
                Intent intent = (Intent) this.first;
                com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource = (com.google.android.gms.tasks.TaskCompletionSource) this.second;
                int ignored = com.google.firebase.messaging.l_2.b;
                try {
                    // If handleIntent throws, the finally block still completes the task source
                    // with a null result, and the exception then propagates out of run.
                    service.handleIntent(intent);
                    return;
                } finally {
                    taskCompletionSource.setResult(null);
                }
            case 23:
                // The completion source and token are forwarded unchanged to FirebaseMessaging's
                // static a method.
                FirebaseMessaging.a((FirebaseMessaging) this.target, (com.google.android.gms.tasks.TaskCompletionSource) this.first, (Store.Token) this.second);
                return;
            case 24:
                a5_2.b((a5_2) this.target, (ImpressionDataListener) this.first, (ImpressionData) this.second);
                return;
            case 25:
                bk_2.k((bk_2) this.target, (LevelPlayAdInfo) this.first, (LevelPlayAdError) this.second);
                return;
            case 26:
                bm_2.P((bm_2) this.target, (AdapterNativeAdData) this.first, (AdapterNativeAdViewBinder) this.second);
                return;
            case 27:
                ek_2.j((ek_2) this.target, (LevelPlayAdError) this.first, (LevelPlayAdInfo) this.second);
                return;
            case 28:
                ek_2.v((ek_2) this.target, (Activity) this.first, (String) this.second);
                return;
            default:
                // Reached for any kind not matched above, so a mistyped selector silently lands
                // here and fails only if the casts do not match.
                n4_2$c.b((n4_2) this.target, (String) this.first, (n4_2.d_2) this.second);
                return;
        }
    }
}
