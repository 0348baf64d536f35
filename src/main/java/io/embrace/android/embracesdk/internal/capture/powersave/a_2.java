/*
 * Carries an opcode, a target and an argument. On run it casts both objects to the types that
 * opcode expects, then either passes them to a static helper or does short work inline. That
 * inline work includes delivering a callback result, installing or queueing a provider, applying
 * thread settings before a task, and completing a future. Instances share no state, since each has
 * only the three final fields set at construction.
 */
package io.embrace.android.embracesdk.internal.capture.powersave;

import android.app.Application;
import android.app.ApplicationExitInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;

import com.evtavio.sdk.services.openmeasurement.util.AdSessionFactory;
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService;
import com.facebook.appevents.aam.MetadataViewObserver;
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests;
import com.facebook.appevents.codeless.CodelessLoggingEventListener;
import com.facebook.appevents.codeless.ViewIndexer;
import com.facebook.appevents.codeless.ViewIndexer$schedule$indexingTask$1;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper;
import com.google.firebase.inject.Provider;
import com.iab.omid.library.audiomob.adsession.AdSession;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.media.B6;
import com.inmobi.media.G0;
import com.inmobi.media.Gb;
import com.inmobi.media.H1;
import com.inmobi.media.Kb;
import com.inmobi.media.h1_2;
import com.inmobi.media.qb_2;

import io.oblatec.internal.b.t_2;
import io.oblatec.internal.f.c_2;
import io.oblatec.sdk.b_2;
import io.oblatec.sdk.b_2$a$a;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import net.pubnative.lite.sdk.utils.PNBitmapDownloader;
import net.pubnative.lite.sdk.viewability.ViewabilityManager;
import net.pubnative.lite.sdk.views.endcard.HyBidEndCardView;
import net.pubnative.lite.sdk.vpaid.CloseButtonListener;

import org.prebid.mobile.rendering.mraid.handler.FetchPropertiesHandler;

import components.FileChecker;
import components.RemoteServiceApi;

import concurrent.ServiceLocator;
import concurrent.SdkCore;
import concurrent.ComponentCallback;

public final class a_2 implements Runnable {

    /**
     * Holds the argument, which is cast per case and for opcode 13 is the Bundle.
     */
    public final Object f;
    /**
     * Holds the target, which is cast per case and is not always the object acted on; for example,
     * opcode 11 stores an HTTP status Integer here.
     */
    public final Object c;
    public final int b;

    /**
     * Nothing is checked here. A target or argument of the wrong type for the opcode only fails,
     * with ClassCastException, when run executes.
     */
    public a_2(int opcode, Object target, Object argument) {
        this.b = opcode;
        this.c = target;
        this.f = argument;
    }


    // Runs one of several merged tasks, selected by b, on target c with argument f.
    @Override
    public final void run() {
        switch (b) {
            case 0:
                PowerSaveModeReceiver.a(
                        (PowerSaveModeReceiver) this.c, (Context) this.f);
                return;
            case 1:
                b_2$a$a.a(
                        (b_2) this.c, (io.oblatec.internal.z0.a_2) this.f);
                return;
            case 2:
                AppUpdaterJobService.a((AppUpdaterJobService) this.c, (JobParameters) this.f);
                return;
            case 3:
                c_2.f_2.b(
                        (c_2.f_2) this.c, (t_2) this.f);
                return;
            case 4:
                FetchPropertiesHandler fetchPropertiesHandler = (FetchPropertiesHandler) this.c;
                Message message = (Message) this.f;
                FetchPropertiesHandler.FetchPropertyCallback fetchPropertyCallback = fetchPropertiesHandler.a;
                try {
                    // getData supplies the message's Bundle and the callback gets the string
                    // stored under "value". Any Exception, including one thrown by onResult
                    // itself, is passed to onError instead.
                    fetchPropertyCallback.onResult(message.getData().getString("value"));
                    return;
                } catch (Exception e) {
                    fetchPropertyCallback.onError(e);
                    return;
                }
            case 5:
                PNBitmapDownloader.a((PNBitmapDownloader) this.c, (Bitmap) this.f);
                return;
            case 6:
                PNBitmapDownloader.b((PNBitmapDownloader) this.c, (Exception) this.f);
                return;
            case 7:
                ViewabilityManager.a((ViewabilityManager) this.c,
                        (Application) this.f);
                return;
            case 8:
                HyBidEndCardView.b((HyBidEndCardView) this.c,
                        (CloseButtonListener) this.f);
                return;
            case 9:
                AdSessionFactory.a((View) this.c, (AdSession) this.f);
                return;
            case 10:
                MetadataViewObserver.a((View) this.c, (MetadataViewObserver) this.f);
                return;
            case 11:
                Integer num = (Integer) this.c;
                List list = (List) this.f;
                // A status found in ACCEPTABLE_HTTP_RESPONSE ends the task with nothing done. Any
                // other status, together with the list, goes to handleError with the extra
                // argument 5.
                if (!CollectionsKt.contains(AppEventsConversionsAPITransformerWebRequests.ACCEPTABLE_HTTP_RESPONSE, num)) {
                    AppEventsConversionsAPITransformerWebRequests.INSTANCE.handleError$facebook_core_release(num, list, 5);
                    return;
                }
                return;
            case 12:
                InMobiBanner.a((InMobiBanner) this.c, (Function0) this.f);
                return;
            case 13:
                // The fields are swapped for this call: the target holds the String and the
                // argument holds the Bundle, and the Bundle comes first in the call.
                String value = (String) this.c;
                CodelessLoggingEventListener.a(
                        (Bundle) this.f, value);
                return;
            case 14:
                ViewIndexer.b((ViewIndexer) this.c, (ViewIndexer$schedule$indexingTask$1) this.f);
                return;
            case 15:
                // Here too the String is the target and the ViewIndexer is the argument.
                ViewIndexer.a((String) this.c, (ViewIndexer) this.f);
                return;
            case 16:
                RemoteServiceApi remoteServiceApi = (RemoteServiceApi) this.c;
                Provider provider = (Provider) this.f;
                // Only a delegate that is still EMPTY_PROVIDER is replaced. On a later call the
                // message is passed to okio.a_2.r instead.
                if (RemoteServiceApi.EMPTY_PROVIDER == remoteServiceApi.delegate) {
                    deferred.DeferredHandler handler;
                    // The old handler is read and cleared and the new delegate installed under one
                    // lock. The lock is held on remoteServiceApi itself.
                    synchronized (remoteServiceApi) {
                        handler = remoteServiceApi.handler;
                        remoteServiceApi.handler = null;
                        remoteServiceApi.delegate = provider;
                    }
                    // This runs after the lock is released, so the handler's work never holds
                    // remoteServiceApi's monitor.
                    handler.handle(provider);
                    return;
                }
                okio.a_2.r("provide() can be called only once.");
                return;
            case 17:
                FileChecker fileChecker = (FileChecker) this.c;
                Provider addedProvider = (Provider) this.f;
                // Queue the provider until values exist, otherwise resolve it right away.
                synchronized (fileChecker) {
                    if (fileChecker.values == null) {
                        fileChecker.pendingProviders.add(addedProvider);
                    } else {
                        fileChecker.values.add(addedProvider.get());
                    }
                }
                return;
            case 18:
                Map.Entry entry = (Map.Entry) this.c;
                // Only the entry's key is used, as the handler for the event. Its value is
                // ignored.
                events.Event event = (events.Event) this.f;
                ((events.EventHandler) entry.getKey()).handle(event);
                return;
            case 19:
                InAppPurchaseBillingClientWrapper.a((InAppPurchaseBillingClientWrapper) this.c,
                        (Runnable) this.f);
                return;
            case 20:
                concurrent.ThreadSettings threadSettings = (concurrent.ThreadSettings) this.c;
                Runnable runnable = (Runnable) this.f;
                // Priority and StrictMode policy affect the current thread, so they take effect on
                // whichever thread runs this task and must be set before runnable starts.
                android.os.Process.setThreadPriority(threadSettings.priority);
                StrictMode.ThreadPolicy threadPolicy = threadSettings.threadPolicy;
                // A null policy leaves the thread's existing StrictMode policy in place.
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 21:
                Callable callable = (Callable) this.c;
                SdkCore future = (SdkCore) this.f;
                try {
                    // The callable's return value completes the future, and any Exception it
                    // throws completes it exceptionally. An Error is not caught and leaves the
                    // future untouched. The future must really be a ServiceLocator or the cast
                    // fails.
                    Object call = callable.call();
                    ((ServiceLocator) future).set(call);
                    return;
                } catch (Exception e) {
                    ((ServiceLocator) future).setException(e);
                    return;
                }
            case 22:
                ComponentCallback executor = (ComponentCallback) this.c;
                Runnable command = (Runnable) this.f;
                Semaphore semaphore = executor.semaphore;
                try {
                    command.run();
                    return;
                } finally {
                    semaphore.release();
                    executor.runNext();
                }
            case 23:
                B6.a((H1) this.c, (B6) this.f);
                return;
            case 24:
                G0.a((G0) this.c, (ApplicationExitInfo) this.f);
                return;
            case 25:
                Gb.a((Gb) this.c, this.f);
                return;
            // Opcodes 26 to 28 and the default branch call differently typed overloads of the same
            // static method. The cast on the argument selects the overload at compile time, so the
            // argument must have exactly that case's type.
            case 26:
                Kb.a((Kb) this.c, (h1_2) this.f);
                return;
            case 27:
                Kb.a((Kb) this.c, (qb_2) this.f);
                return;
            case 28:
                Kb.a((Kb) this.c, (byte[]) this.f);
                return;
            // Any opcode above 28 or below 0 lands here, with the argument treated as AdMetaInfo.
            default:
                Kb.a(
                        (Kb) this.c, (AdMetaInfo) this.f);
                return;
        }
    }
}
