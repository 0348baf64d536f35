/*
 * Adapts one object to many unrelated callback interfaces, so a single small class can serve as
 * each of these hooks. Each instance stores a target and a kind. Every interface method casts
 * target to the one type it needs and passes it, with the callback's own arguments, to a method
 * elsewhere. Only invoke(Object), onCompleted(GraphResponse) and onDefaultDisplayChanged read kind
 * to choose among several targets; the rest ignore it. A caller must pair the target with the
 * interface the instance will be used through, because a mismatched type surfaces as a
 * ClassCastException only when the callback fires.
 */
package app.callbacks2;

import android.content.Context;
import android.content.Intent;
import android.view.Display;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import co.mellavo.crux_sdk_android.safemode.SafeModePlugin;

import com.amazon.aps.ads.activity.ApsInterstitialActivity;
import com.amazon.device.ads.DTBMRAIDCloseButtonListener;
import com.applovin.impl.tl_2;
import com.explorestack.iab.utils.o_2;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.ContextChooseDialog;
import com.facebook.gamingservices.ContextCreateDialog;
import com.facebook.gamingservices.ContextSwitchDialog;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.b0;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.mediacodec.q_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.scheduler.RequirementsWatcher;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtpDataLoadable;
import com.google.android.exoplayer2.source.rtsp.RtspMessageChannel;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper$DisplayHelper$Listener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.z;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.n0_2;

import io.oblatec.internal.r0.k_2;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

public final class CallbackAdapter implements k_2.b_2.a_2, SupportSQLiteOpenHelper.Factory, EventListener.Factory, DTBMRAIDCloseButtonListener, RtpDataLoadable.EventListener, OnFailureListener, Function, com.applovin.impl.sdk.c_2.b_2, o_2.d_2, DaemonRequest.Callback, LoginClient.OnCompletedListener, ListenerSet.Event, ListenerSet.IterationFinishedEvent, q_2, RequirementsWatcher.Listener, CacheWriter.ProgressListener, ProgressiveMediaExtractor.Factory, TrackSelectionUtil.AdaptiveTrackSelectionFactory, VideoFrameReleaseHelper$DisplayHelper$Listener, Continuation, OnCompleteListener {
    /**
     * Selector read only by the three switching methods: 0 for display changes, 9 and 10 for
     * dialog responses, and 13 to 19 for player listener events. Any other value falls through to
     * the default branch of whichever switch runs.
     */
    public final int kind;
    /**
     * Object that every callback forwards to. Its required type depends on which interface method
     * will be called, and nothing checks it before the cast.
     */
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Passes the target, cast to d_2, together with the wrapper to the static d_2.d.
     */
    @Override // com.applovin.impl.sdk.c_2.b_2
    public void a(com.applovin.impl.sdk.c_2.a_2 adapterWrapper) {
        com.applovin.impl.sdk.d_2.d((com.applovin.impl.sdk.d_2) this.target, adapterWrapper);
    }

    /**
     * Forwards the flag to the static e_2.a, with the target as first argument.
     */
    @Override
    public void a(boolean z) {
        com.explorestack.iab.mraid.e_2.a((com.explorestack.iab.mraid.e_2) this.target, z);
    }

    /**
     * Treats the input as a tl_2 and returns whatever b_2.V computes from the target and that
     * input, so the result type is decided there.
     */
    @Override // androidx.arch.core.util.Function
    public Object apply(Object obj) {
        return com.applovin.impl.sdk.ad.b_2.V((com.applovin.impl.sdk.ad.d_2) this.target, (tl_2) obj);
    }

    /**
     * Builds a new configuration rather than reusing the incoming one. The target must be a
     * Context, the incoming configuration's b and c become the new name and callback, and a
     * framework-backed factory opens the result.
     */
    @Override // androidx.sqlite.db.SupportSQLiteOpenHelper.Factory
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        Context context = (Context) this.target;
        SupportSQLiteOpenHelper.Configuration.Builder callback = SupportSQLiteOpenHelper.Configuration.f.builder(context).name(configuration.b).callback(configuration.c);
        // Places the database in the app's no-backup directory, so it stays out of system backups.
        callback.noBackupDirectory(true);
        // Lets the helper delete and recreate the database file when it cannot be opened, giving
        // up stored data to keep a working database.
        callback.allowDataLossOnRecovery(true);
        SupportSQLiteOpenHelper.Configuration build = callback.build();
        // A new factory is made on each call, so each create returns a separate helper.
        return new FrameworkSQLiteOpenHelperFactory().create(build);
    }

    /**
     * Ignores kind. The target must be the RandomTrackSelection.Factory whose static helper builds
     * the selection for the given definition.
     */
    @Override // com.google.android.exoplayer2.trackselection.TrackSelectionUtil.AdaptiveTrackSelectionFactory
    public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) this.target, definition);
    }

    /**
     * The target must be an ExtractorsFactory; the player id passes through unchanged.
     */
    @Override // com.google.android.exoplayer2.source.ProgressiveMediaExtractor.Factory
    public ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
          return ProgressiveMediaSource.Factory.a((ExtractorsFactory) this.target, playerId);
    }

    /**
     * Scores a candidate codec against the Format held as target. The candidate arrives as a plain
     * Object and is cast to MediaCodecInfo here.
     */
    @Override // com.google.android.exoplayer2.mediacodec.q_2
    public int getScore(Object obj) {
        return MediaCodecUtil.d((Format) this.target, (MediaCodecInfo) obj);
    }

    /**
     * ListenerSet calls this once per registered listener. kind decides which Player.Listener
     * callback fires, with the target as payload.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public void invoke(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Example: an adapter built with an AudioAttributes target and kind 13 calls
            // onAudioAttributesChanged on every listener it is invoked for.
            case 13:
                AudioAttributes audioAttributes = (AudioAttributes) target;
                Player.Listener listener = (Player.Listener) obj;
                int x0 = b0.x0;
                listener.onAudioAttributesChanged(audioAttributes);
                return;
            case 14:
                TrackSelectionParameters trackSelectionParameters = (TrackSelectionParameters) target;
                Player.Listener listener2 = (Player.Listener) obj;
                int x0Again = b0.x0;
                listener2.onTrackSelectionParametersChanged(trackSelectionParameters);
                return;
            case 15:
                ((Player.Listener) obj).onCues((CueGroup) target);
                return;
            case 16:
                // Unlike the other cases, the listener receives b.P read from the z target, not
                // the target itself.
                z mediaMetadata = (z) target;
                ((Player.Listener) obj).onMediaMetadataChanged(mediaMetadata.b.P);
                return;
            case 17:
                ((Player.Listener) obj).onMetadata((Metadata) target);
                return;
            case 18:
                ((Player.Listener) obj).onDeviceInfoChanged((DeviceInfo) target);
                return;
            case 19:
                ((Player.Listener) obj).onVideoSizeChanged((VideoSize) target);
                return;
            // Kinds outside 13 to 19 land here, so the target must then be Tracks.
            default:
                SimpleBasePlayer.i((Tracks) target, (Player.Listener) obj);
                return;
        }
    }

    /**
     * The task passed in is never read, so the same forwarding happens whether it succeeded or
     * failed. The target must be an Intent.
     */
    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        n0_2.a((Intent) this.target);
    }

    /**
     * Any kind other than 9 or 10 treats the target as a ContextSwitchDialog.
     */
    @Override // com.facebook.gamingservices.cloudgaming.DaemonRequest.Callback
    public void onCompleted(GraphResponse graphResponse) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 9:
                ContextChooseDialog.a((ContextChooseDialog) target, graphResponse);
                return;
            case 10:
                ContextCreateDialog.b((ContextCreateDialog) target, graphResponse);
                return;
            default:
                ContextSwitchDialog.a((ContextSwitchDialog) target, graphResponse);
                return;
        }
    }

    /**
     * Kind 0 hands the new display to the k_2 target; every other kind treats the target as a
     * VideoFrameReleaseHelper.
     */
    @Override
    public void onDefaultDisplayChanged(Display display) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((k_2) target).a(display);
                return;
            default:
                VideoFrameReleaseHelper.a((VideoFrameReleaseHelper) target, display);
                return;
        }
    }

    /**
     * Forwards the exception with the target plugin to SafeModePlugin.b.
     */
    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        SafeModePlugin.b((SafeModePlugin) this.target, exc);
    }

    /**
     * Passes the three counters on, in the same order, to the downloader held as target.
     */
    @Override // com.google.android.exoplayer2.upstream.cache.CacheWriter.ProgressListener
    public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
        ProgressiveDownloader.a((ProgressiveDownloader) this.target, requestLength, bytesCached, newBytesCached);
    }

    /**
     * Forwards the watcher and its flags of unmet requirements to the DownloadManager target.
     */
    @Override // com.google.android.exoplayer2.scheduler.RequirementsWatcher.Listener
    public void onRequirementsStateChanged(RequirementsWatcher watcher, int notMetReasons) {
        DownloadManager.b((DownloadManager) this.target, watcher, notMetReasons);
    }

    /**
     * Records the transport on the listener first. If the channel offers interleaved data, it is
     * registered on the owner's g under the channel's local port and y is set. owner.d() runs in
     * every case, after any registration.
     */
    @Override // com.google.android.exoplayer2.source.rtsp.RtpDataLoadable.EventListener
    public void onTransportReady(String transport, com.google.android.exoplayer2.source.rtsp.a_2 channel) {
        com.google.android.exoplayer2.source.rtsp.d_2.a_2 listener = (com.google.android.exoplayer2.source.rtsp.d_2.a_2) this.target;
        com.google.android.exoplayer2.source.rtsp.d_2 owner = listener.this$0;
        listener.c = transport;
        RtspMessageChannel.InterleavedBinaryDataListener interleavedBinaryDataListener = channel.getInterleavedBinaryDataListener();
        // A null listener skips registration, so g and y are left unchanged.
        if (interleavedBinaryDataListener != null) {
            owner.g.registerInterleavedDataChannel(channel.getLocalPort(), interleavedBinaryDataListener);
            owner.y = true;
        }
        owner.d();
    }

    /**
     * Releases one count of the latch when the task finishes. A thread blocked in await resumes
     * once the count reaches zero, and returning null makes the continuation's task yield null.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        ((CountDownLatch) this.target).countDown();
        return null;
    }

    /**
     * Ignores kind and delegates to the activity's own useCustomButtonUpdated.
     */
    @Override // com.amazon.device.ads.DTBMRAIDCloseButtonListener
    public void useCustomButtonUpdated() {
        ApsInterstitialActivity.a_2 companion = ApsInterstitialActivity.h;
        ((ApsInterstitialActivity) this.target).useCustomButtonUpdated();
    }

    /**
     * Second onCompleted overload, chosen by argument type. It ignores kind and hands the login
     * result to LoginFragment.c.
     */
    @Override // com.facebook.login.LoginClient.OnCompletedListener
    public void onCompleted(LoginClient.Result result) {
        LoginFragment.c((LoginFragment) this.target, result);
    }

    /**
     * Called once per OkHttp call; passes the shared target listener and that call to Util.a.
     */
    @Override // okhttp3.EventListener.Factory
    public EventListener create(Call call) {
          return Util.a((EventListener) this.target, call);
    }

    /**
     * Runs after an iteration of listener events, passing the listener and the flags of the events
     * raised to SimpleBasePlayer.d0.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent
    public void invoke(Object obj, FlagSet flagSet) {
          SimpleBasePlayer.d0((SimpleBasePlayer) this.target, (Player.Listener) obj, flagSet);
    }
}
