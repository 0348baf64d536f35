/*
 * Forwards callbacks from many unrelated interfaces to handlers elsewhere, using one final object
 * built from a kind, a target and a payload. Each callback method casts the stored target and
 * payload to the types it needs, adds the arguments it receives, and calls the matching handler.
 * Only create and the one-argument invoke read kind to choose a branch, and every other method
 * ignores it. An instance therefore works only for the callback whose casts match the objects it
 * was built with, and any other call fails with a ClassCastException.
 */
package ads.aps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapters.MolocoMediationAdapter;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.PlatformServiceClient;
import com.facebook.login.GetTokenLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginManager$AndroidxActivityResultRegistryOwnerStartActivityDelegate$startActivityForResult$LauncherHolder;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.RequestDeduplicator;
import com.koushikdutta.quack.JavaObject;
import com.koushikdutta.quack.MemoizeFunc;
import com.renlarix.sdk.AdController;
import com.renlarix.sdk.fullscreen.BaseContentController;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;

import session.TokenChangeListener;

import io.oblatec.internal.b.i0_2;
import io.oblatec.internal.b.j0_2;
import io.oblatec.internal.b.k0_2;
import io.oblatec.internal.b.l0_2;
import io.oblatec.internal.b.z0_2;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** Shared callback whose behaviour is selected by {@code kind}. */
public final class DispatchingCallback
        implements taskrunner.ExecutionTask,
        MolocoInitializationListener,
        PlatformServiceClient.CompletedListener,
        ActivityResultCallback,
        ListenerSet.Event,
        ListenerSet.IterationFinishedEvent,
        DefaultTrackSelector.TrackInfo.Factory,
        OnCompleteListener,
        Continuation,
        MemoizeFunc,
        AdController.FullscreenAdBridge,
        providers.SchedulerCallback,
        io.oblatec.internal.q0.o_2.a_2,
        io.oblatec.internal.q0.o_2.b_2 {
  /**
   * Selects the branch in create and in invoke(Object). For example, kind 15 in create treats
   * target as the parameters, while any other value takes the default branch.
   */
  public final int kind;
  /**
   * Its expected type depends on which callback method is called, so the constructing code must
   * pair it with the right kind.
   */
  public final Object target;
  public final Object payload;

  /**
   * Arguments are stored in kind, target, payload order; the other constructor takes payload
   * before target.
   */
  public DispatchingCallback(int kind, Object target, Object payload) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }


  @Override
  public void completed(Bundle bundle) {
    // The handler receives target as its owner, payload as the pending login request and the
    // bundle from the service.
    GetTokenLoginMethodHandler.a((GetTokenLoginMethodHandler) this.target, (LoginClient.Request) this.payload, bundle);
  }

  @Override
  public List create(int i, TrackGroup trackGroup, int[] iArr) {
    // The default branch swaps the roles, reading payload as the parameters and target as a
    // String, which matches the constructor that takes a String target.
    switch (this.kind) {
      case 15:
        return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) this.target, (int[]) this.payload, i, trackGroup, iArr);
      default:
        return DefaultTrackSelector.e((DefaultTrackSelector.Parameters) this.payload, (String) this.target, i, trackGroup, iArr);
    }
  }

  @Override
  public void handle(Provider provider) {
    // The provider is read on each call, and the executor and listener are wrapped together so the
    // token listener gets both.
    ExecutorService executorService = (ExecutorService) this.target;
    TokenChangeListener tokenChangeListener = (TokenChangeListener) this.payload;
    ((auth.IdTokenProvider) provider.get()).addIdTokenListener(new tokens.ExecutorIdTokenListener(executorService, tokenChangeListener));
  }

  @Override
  public void invoke(Object obj) {
    // Kinds 4 and 5 and 7 to 14 pass an event time held in target, and the event value held in
    // payload, to the analytics collector together with the listener obj. Kinds 22 to 24 and 26 to
    // 28 go to other handlers.
    switch (this.kind) {
      case 4:
        DefaultAnalyticsCollector.z((AnalyticsListener.EventTime) this.target, (AudioAttributes) this.payload, (AnalyticsListener) obj);
        return;
      case 5:
        DefaultAnalyticsCollector.Z((AnalyticsListener.EventTime) this.target, (PlaybackParameters) this.payload, (AnalyticsListener) obj);
        return;
      case 7:
        DefaultAnalyticsCollector.c0((AnalyticsListener.EventTime) this.target, (CueGroup) this.payload, (AnalyticsListener) obj);
        return;
      case 8:
        DefaultAnalyticsCollector.D((AnalyticsListener.EventTime) this.target, (Player.Commands) this.payload, (AnalyticsListener) obj);
        return;
      case 9:
        DefaultAnalyticsCollector.n((AnalyticsListener.EventTime) this.target, (TrackSelectionParameters) this.payload, (AnalyticsListener) obj);
        return;
      case 10:
        DefaultAnalyticsCollector.g0((AnalyticsListener.EventTime) this.target, (List) this.payload, (AnalyticsListener) obj);
        return;
      case 11:
        DefaultAnalyticsCollector.T((AnalyticsListener.EventTime) this.target, (Tracks) this.payload, (AnalyticsListener) obj);
        return;
      case 12:
        DefaultAnalyticsCollector.F((AnalyticsListener.EventTime) this.target, (DeviceInfo) this.payload, (AnalyticsListener) obj);
        return;
      case 13:
        DefaultAnalyticsCollector.X((AnalyticsListener.EventTime) this.target, (Metadata) this.payload, (AnalyticsListener) obj);
        return;
      case 14:
        DefaultAnalyticsCollector.M((AnalyticsListener.EventTime) this.target, (VideoSize) this.payload, (AnalyticsListener) obj);
        return;
            case 22:
                io.oblatec.internal.b.p_2.a((j0_2) this.target, (io.oblatec.internal.n0.h_2) this.payload, (l0_2.c_2) obj);
                return;
            case 23:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.target, (l0_2.b_2) this.payload, (io.oblatec.internal.c.b_2) obj);
                return;
            case 24:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.target, (io.oblatec.internal.d.d_2) this.payload, (io.oblatec.internal.c.b_2) obj);
                return;
            case 26:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.target, (z0_2) this.payload, (io.oblatec.internal.c.b_2) obj);
                return;
            case 27:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.target, (io.oblatec.internal.r0.m_2) this.payload, (io.oblatec.internal.c.b_2) obj);
                return;
            case 28:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.target, (i0_2) this.payload, (io.oblatec.internal.c.b_2) obj);
                return;
            // Catches every kind not listed above, such as 6, 15 or 25, and always reads payload
            // as k0_2.
            default:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.target, (k0_2) this.payload, (io.oblatec.internal.c.b_2) obj);
                return;
        }
  }

  @Override
  public void onActivityResult(Object obj) {
    LoginManager.AndroidxActivityResultRegistryOwnerStartActivityDelegate delegate = (LoginManager.AndroidxActivityResultRegistryOwnerStartActivityDelegate) this.target;
    LoginManager$AndroidxActivityResultRegistryOwnerStartActivityDelegate$startActivityForResult$LauncherHolder launcherHolder = (LoginManager$AndroidxActivityResultRegistryOwnerStartActivityDelegate$startActivityForResult$LauncherHolder) this.payload;
    // obj must be a Pair of the numeric result code and the returned Intent.
    Pair pair = (Pair) obj;
    CallbackManager callbackManager = delegate.b;
    // The result is delivered under the login request code, so the callback manager sees it as a
    // login result.
    int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    Object first = pair.first;
    // A null first element would fail at the Number unboxing.
    callbackManager.onActivityResult(requestCode, ((Number) first).intValue(), (Intent) pair.second);
    // The result is forwarded before the launcher is unregistered, and the holder is then cleared
    // so it no longer refers to that launcher.
    ActivityResultLauncher<Intent> launcher = launcherHolder.getLauncher();
    if (launcher != null) {
      launcher.unregister();
    }
    launcherHolder.setLauncher(null);
  }

  @Override
  public void onAdClosed() {
    BaseContentController.a((BaseContentController) this.target, (BaseContentController.ContentListener) this.payload);
  }

  @Override
  public void onComplete(Task task) {
    // The task's outcome is not inspected, so the intent is handed to the handler whether the task
    // succeeded or failed.
    com.google.firebase.messaging.l_2 handler = (com.google.firebase.messaging.l_2) this.target;
    Intent intent = (Intent) this.payload;
    int unusedValue = com.google.firebase.messaging.l_2.b;
    handler.a(intent);
  }

  @Override
  public void onMolocoInitializationStatus(MolocoInitStatus molocoInitStatus) {
    // The init status from the SDK is passed on together with the adapter and its completion
    // listener.
    MolocoMediationAdapter.f((MolocoMediationAdapter) this.target, (MaxAdapter.OnCompletionListener) this.payload, molocoInitStatus);
  }

  @Override
  public Object process() {
    // The constructor array and the argument list are forwarded, and the handler's return value is
    // returned unchanged.
    return JavaObject.e((Constructor[]) this.target, (ArrayList) this.payload);
  }

  @Override
  public Object run() {
    // target is the key string and payload the context passed to the registration lookup.
    String str = (String) this.target;
    Context context = (Context) this.payload;
    Context appContext = ApsSettings.context;
    AdRegistration registration = AdRegistration.getInstance(str, context);
    // The flag is cleared under the class lock so that other code locking on ApsState.class sees
    // the update. This happens only after getInstance returns.
    synchronized (ApsState.class) {
      ApsState.initInProgress = false;
    }
    return registration;
  }

  @Override // com.google.android.gms.tasks.Continuation
  public Object then(Task task) {
    // The entry keyed by target is removed whether the task succeeded or failed. Returning the
    // same task lets later continuations see its original outcome.
    RequestDeduplicator requestDeduplicator = (RequestDeduplicator) this.payload;
    String str = (String) this.target;
    // The deduplicator itself is the lock, so this removal does not interleave with other
    // synchronized access to its map.
    synchronized (requestDeduplicator) {
      requestDeduplicator.b.remove(str);
    }
    return task;
  }

  /**
   * Used where target must be a String, as the default branch of create expects.
   */
  public DispatchingCallback(int kind, Object payload, String target) {
    this.kind = kind;
    this.payload = payload;
    this.target = target;
  }

  @Override
  public void invoke(Object obj, FlagSet flagSet) {
    // The collector in target and the player in payload are forwarded with the listener and the
    // flag set of events.
    DefaultAnalyticsCollector.W((DefaultAnalyticsCollector) this.target, (Player) this.payload, (AnalyticsListener) obj, flagSet);
  }

  @Override
  public void invoke(Object obj, io.oblatec.internal.q0.l_2 flags) {
    // The handler in target and the l0_2 in payload are forwarded with the listener obj and the
    // flags.
    io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.a_2) this.target, (l0_2) this.payload, (io.oblatec.internal.c.b_2) obj, flags);
  }
}
