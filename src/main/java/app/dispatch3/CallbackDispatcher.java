/*
 * Packs a deferred call into an integer opcode and two objects, so one Runnable class can stand in
 * for many small callbacks. run switches on the opcode, casts target and argument to the types
 * that case expects, and then either does the work inline or forwards both objects to a static
 * helper. The inline cases settle a worker future under a lock, notify a token listener, fan an
 * analytics event out to adapters, complete a task, finish a database connection, and re-dispatch
 * idle database requests.
 */
package app.dispatch3;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;

import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.impl.workers.ConstraintTrackingWorkerKt;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DataSnapshot;
import com.inmobi.ads.InMobiBanner;
import com.vungle.ads.VungleBannerView;

import database.DatabaseConnection;
import database.DatabaseRequest;
import database.DatabaseTracker;

import in.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialModel;
import in.mellavo.admon.adSources.admob.rewarded.AdmobRewardedModel;
import in.mellavo.admon.adSources.max.banner.MaxBannerModel;
import in.mellavo.admon.adSources.max.networks.MaxMediationAPSInterstitials;
import in.mellavo.admon.adSources.max.networks.MaxMediationAPSRewardedVideos;
import in.mellavo.admon.automation.MediationTesting;
import in.mellavo.admon.feature.customAdapter.networks.InMobiAdsManager;
import in.mellavo.admon.feature.customAdapter.networks.VungleAdsManager;
import in.mellavo.common.flutter.FlutterEngineOperator;

import io.bidmachine.media3.common.SimpleBasePlayer;
import io.bidmachine.media3.common.VideoSize;
import io.bidmachine.media3.common.util.ConditionVariable;
import io.bidmachine.media3.common.util.NetworkTypeObserver;
import io.bidmachine.media3.exoplayer.audio.AudioRendererEventListener;
import io.bidmachine.media3.exoplayer.audio.DefaultAudioSink;
import io.bidmachine.media3.exoplayer.video.VideoRendererEventListener;
import io.bidmachine.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import io.embrace.android.embracesdk.internal.session.caching.PeriodicSessionCacher;
import io.oblatec.internal.a0.t_2;
import io.oblatec.internal.b.m0_2;
import io.oblatec.internal.b.p_2;
import io.oblatec.internal.b.q_2;
import io.oblatec.internal.b0.c_2;
import io.oblatec.internal.d.g_2;

import tokenevents.TokenEvent;

import tokenlisteners.TokenChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.prebid.mobile.analytics.AnalyticsAdapter;
import org.prebid.mobile.analytics.PrebidAnalyticsManager;
import org.prebid.mobile.analytics.events.AnalyticsEvent;

public final class CallbackDispatcher implements Runnable {
   /**
    * Selects the branch in run. Values 0 through 28 have their own cases, and any other value,
    * negative ones included, falls to the default branch.
    */
   public final int opcode;
   /**
    * The types of target and argument are fixed by the opcode. A mismatch shows up as a
    * ClassCastException only when run executes, not at construction.
    */
   public final Object target;
   public final Object argument;

   public CallbackDispatcher(int opcode, Object target, Object argument) {
      this.opcode = opcode;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      switch(this.opcode) {
      case 0:
         ConstraintTrackingWorker worker = (ConstraintTrackingWorker)this.target;
         ListenableFuture innerFuture = (ListenableFuture)this.argument;
         // The check of h and the update of i both happen while holding the monitor of g, so they
         // are atomic with respect to other code that locks the same object.
         synchronized(worker.g) {
            // When h is set, the settable future goes to the retry helper instead of being chained
            // to the inner future, so the inner future is not attached.
            if (worker.h) {
               SettableFuture future = worker.i;
               ConstraintTrackingWorkerKt._access$setRetry(future);
            } else {
               worker.i.setFuture(innerFuture);
            }

            Unit result = Unit.INSTANCE;
            return;
         }
      case 1:
         TokenChangeListener target = (TokenChangeListener)this.target;
         TokenEvent argument = (TokenEvent)this.argument;
         // Only the token string reaches the listener; the rest of the event is not passed on.
         target.onTokenChange(argument.getToken());
         return;
      case 2:
         // Cases 2 through 7 forward target and argument unchanged to static helpers of those
         // classes.
         p_2.e((p_2)this.target, (q_2.e_2)this.argument);
         return;
      case 3:
         q_2.a((q_2)this.target, (m0_2)this.argument);
         return;
      case 4:
         PrebidAnalyticsManager analyticsManager = (PrebidAnalyticsManager)this.target;
         AnalyticsEvent event = (AnalyticsEvent)this.argument;

         // Adapters are called in list order. An Exception from one is caught and handed to a_2.x
         // with a message prefix and tag, and the loop moves on, so a failing adapter does not
         // stop the rest from receiving the event.
         for (AnalyticsAdapter adapter : (ArrayList<AnalyticsAdapter>)analyticsManager.a) {
            try {
               adapter.track(event);
            } catch (Exception e) {
               androidx.versionedparcelable.a_2.x(e, new StringBuilder("Error in analytics adapter: "), "PrebidAnalyticsManager");
            }
         }

         return;
      case 5:
         c_2.c_3.a((c_2.c_3)this.target, (t_2.a_2)this.argument);
         return;
      case 6:
         c_2.d_2.a((c_2.d_2)this.target, (io.oblatec.internal.b0.a_2)this.argument);
         return;
      case 7:
         g_2.a_2.d((g_2.a_2)this.target, (String)this.argument);
         return;
      // trySetResult does not throw when the task is already complete, so a repeated delivery is
      // ignored instead of crashing.
      case 8:
         ((TaskCompletionSource)this.target).trySetResult((DataSnapshot)this.argument);
         return;
      case 9:
         DatabaseRequest request = (DatabaseRequest)this.target;
         DatabaseConnection connection = (DatabaseConnection)this.argument;
         // The action runs first, then the connection is attached to the request, and only then
         // does the completion callback run, so the callback can read request.connection. If the
         // action throws, neither later step happens.
         connection.action.run();
         request.connection = connection;
         request.completionCallback.run();
         return;
      case 10:
         DatabaseTracker tracker = (DatabaseTracker)this.target;
         DatabaseRequest idleRequest = (DatabaseRequest)this.argument;
         synchronized(tracker) {
            // The snapshot is taken before this request joins the idle set, so the loop below
            // re-dispatches only requests that were already idle. For example, with idle {A, B}
            // and C finishing, C moves from busy to idle, tryDispatch(C) runs, then A and B run in
            // the set's unordered iteration order.
            HashSet<DatabaseRequest> idleSnapshot = new HashSet<>(tracker.idleRequests);
            tracker.busyRequests.remove(idleRequest);
            tracker.idleRequests.add(idleRequest);
            DatabaseConnection lastConnection = idleRequest.connection;
            // The database-id mapping is kept while the connection is still inside a transaction.
            // It is removed when the request has no connection or its transaction has ended.
            if (lastConnection == null || !lastConnection.isInTransaction()) {
               DatabaseConnection currentConnection = idleRequest.connection;
               Integer noDatabaseId = null;
               Integer databaseId;
               if (currentConnection != null) {
                  databaseId = currentConnection.getDatabaseId();
               } else {
                  databaseId = null;
               }

               // A null id means there is no connection or getDatabaseId returned null, so there
               // is no map entry to remove.
               if (databaseId != null) {
                  HashMap requestsById = tracker.requestsByDatabaseId;
                  DatabaseConnection mappedConnection = idleRequest.connection;
                  Integer keyToRemove = noDatabaseId;
                  if (mappedConnection != null) {
                     keyToRemove = mappedConnection.getDatabaseId();
                  }

                  requestsById.remove(keyToRemove);
               }
            }

            // Both dispatch passes run inside the tracker lock, so tryDispatch sees the busy set,
            // idle set and id map exactly as the move above left them.
            tracker.tryDispatch(idleRequest);

            for (DatabaseRequest other : idleSnapshot) {
               tracker.tryDispatch(other);
            }
         }

         return;
      case 11:
         // From here on every case is a direct forward. In cases 11, 14, 16, 17, 18, 19 and 20,
         // the instance of the helper's own class travels in argument and target holds the other
         // object, so code building these opcodes must not swap them.
         PeriodicSessionCacher.a((Function0)this.target, (PeriodicSessionCacher)this.argument);
         return;
      case 12:
         AdmobInterstitialModel.showAdOnActivity((AdmobInterstitialModel)this.target, (Activity)this.argument);
         return;
      case 13:
         AdmobRewardedModel.showOnActivity((AdmobRewardedModel)this.target, (Activity)this.argument);
         return;
      case 14:
         MaxBannerModel.attachAdViewToContent((Activity)this.target, (MaxBannerModel)this.argument);
         return;
      case 15:
         MaxBannerModel.reattachAdView((Activity)this.target, (MaxAdView)this.argument);
         return;
      case 16:
         MaxMediationAPSInterstitials.requestInterstitialBids((MaxInterstitialAd)this.target, (MaxMediationAPSInterstitials)this.argument);
         return;
      case 17:
         MaxMediationAPSRewardedVideos.requestRewardedVideoBids((MaxRewardedAd)this.target, (MaxMediationAPSRewardedVideos)this.argument);
         return;
      case 18:
         MediationTesting.showPopupOnUiThread((Activity)this.target, (MediationTesting)this.argument);
         return;
      case 19:
         InMobiAdsManager.destroyBannerAd((InMobiBanner)this.target, (InMobiAdsManager)this.argument);
         return;
      case 20:
         VungleAdsManager.runDestroyBanner((VungleBannerView)this.target, (VungleAdsManager)this.argument);
         return;
      case 21:
         FlutterEngineOperator.sendMessage((FlutterEngineOperator)this.target, (String)this.argument);
         return;
      case 22:
         SimpleBasePlayer.I((SimpleBasePlayer)this.target, (ListenableFuture)this.argument);
         return;
      case 23:
         NetworkTypeObserver.a((NetworkTypeObserver)this.target, (NetworkTypeObserver.Listener)this.argument);
         return;
      case 24:
         AudioRendererEventListener.EventDispatcher.f((AudioRendererEventListener.EventDispatcher)this.target, (String)this.argument);
         return;
      case 25:
         DefaultAudioSink.a((AudioTrack)this.target, (ConditionVariable)this.argument);
         return;
      case 26:
         VideoRendererEventListener.EventDispatcher.f((VideoRendererEventListener.EventDispatcher)this.target, (Exception)this.argument);
         return;
      case 27:
         VideoRendererEventListener.EventDispatcher.c((VideoRendererEventListener.EventDispatcher)this.target, (String)this.argument);
         return;
      case 28:
         VideoRendererEventListener.EventDispatcher.j((VideoRendererEventListener.EventDispatcher)this.target, (VideoSize)this.argument);
         return;
      default:
         // Any opcode outside 0 to 28 lands here, so an unknown code is not ignored; it is treated
         // as this case and casts target to the view type.
         SphericalGLSurfaceView.b((SphericalGLSurfaceView)this.target, (SurfaceTexture)this.argument);
         return;
      }
   }
}
