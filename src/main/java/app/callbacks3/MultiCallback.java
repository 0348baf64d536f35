/*
 * Packs an int selector and two untyped objects into one object that implements many single-method
 * callback interfaces from ad, media, analytics, token and event-store code, so one class can be
 * passed wherever any of them is expected. Each interface method casts first and second to the
 * types it needs and forwards them, along with its own arguments, to one existing call. Only
 * create, execute and invoke(Object) read kind to choose between forwards; the other methods
 * ignore it. The creator must match kind and the field types to the method that will be called,
 * because nothing checks them until the casts run.
 */
package app.callbacks3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.chartboost.sdk.impl.g0_2;
import com.chartboost.sdk.impl.y1_2;
import com.chartboost.sdk.impl.yb;
import com.facebook.appevents.codeless.CodelessManager;
import com.facebook.appevents.codeless.ViewIndexingTrigger;
import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.internal.FetchedAppSettings;
import com.google.firebase.inject.Provider;

import eventstore.DatabaseFunction;
import eventstore.EventMetadata;
import eventstore.EventStore;
import eventstore.PersistedEvent;
import eventstore.SqlEventStore;
import eventstore.StoreConfig;

import in.mellavo.admon.adSources.prebid.PrebidPlatform;

import io.bidmachine.NetworkAdUnit;
import io.bidmachine.ads.networks.gam.GAMLoader;
import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.media3.common.AudioAttributes;
import io.bidmachine.media3.common.FlagSet;
import io.bidmachine.media3.common.Metadata;
import io.bidmachine.media3.common.PlaybackParameters;
import io.bidmachine.media3.common.Player;
import io.bidmachine.media3.common.TrackGroup;
import io.bidmachine.media3.common.TrackSelectionParameters;
import io.bidmachine.media3.common.Tracks;
import io.bidmachine.media3.common.VideoSize;
import io.bidmachine.media3.common.text.CueGroup;
import io.bidmachine.media3.common.util.ListenerSet;
import io.bidmachine.media3.exoplayer.analytics.AnalyticsListener;
import io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import io.bidmachine.media3.exoplayer.trackselection.DefaultTrackSelector;
import io.bidmachine.utils.lazy.LazyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import metrics.DropReason;

import net.pubnative.lite.sdk.DeviceInfo;
import net.pubnative.lite.sdk.HyBid;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;
import org.prebid.mobile.rendering.models.internal.MraidEvent;
import org.prebid.mobile.rendering.mraid.methods.CompletedCallBack;
import org.prebid.mobile.rendering.mraid.methods.MraidController;
import org.prebid.mobile.rendering.mraid.methods.MraidPlayVideo;
import org.prebid.mobile.rendering.views.webview.WebViewBase;

import priority.Priority;

import providers.SchedulerCallback;

import scheduling.EventUploader;

import sync.ExecutableTask;

import tokenapi.TokenListener;
import tokenapi.TokenProvider;

import tokenimpl.ScheduledTokenListener;
import tokenimpl.TokenFetcher;

import transport.TransportContext;
import transport.TransportEvent;

public final class MultiCallback implements io.oblatec.internal.q0.o_2.a_2, TokenProvider, SdkInitializationListener,
        LazyValue, ListenerSet.Event, ListenerSet.IterationFinishedEvent, DefaultTrackSelector.TrackInfo.Factory,
        DeviceInfo.Listener, MraidController.DisplayCompletionListener, CompletedCallBack,
        ViewIndexingTrigger.OnShakeListener, SchedulerCallback, yb.b_2, FileDownloadTask.Callback,
        ExecutableTask, DatabaseFunction {

    // Selects which wrapped call this instance performs.
    public final int kind;
    /**
     * Their types depend on which method will be called; a wrong pairing fails with
     * ClassCastException only when that method runs.
     */
    public final Object first;
    public final Object second;

    /**
     * Stores the values as given, with no check that kind or the objects fit any of the
     * implemented interfaces.
     */
    public MultiCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Forwards both fields to g0_2.a and ignores kind.
     */
    @Override
    public void a() {
        g0_2.a((g0_2) this.first, (y1_2) this.second);
    }

    /**
     * Loads one upload batch for a transport context from the given database and returns its
     * events with their stored metadata attached. The context's own priority is loaded first, so
     * its events fill the batch ahead of events of other priorities.
     */
    @Override
    public Object apply(Object obj) {
        SqlEventStore store = (SqlEventStore) this.first;
        TransportContext transportContext = (TransportContext) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig config = (StoreConfig) store.config;
        ArrayList events = store.loadEvents(database, transportContext, config.batchSize);
        // Fill the rest of the batch with events of the other priorities.
        for (Priority priority : Priority.values()) {
            if (priority != transportContext.getPriority()) {
                // Example: with batchSize 10 and 7 events at the context's priority, 3 remain, so
                // the next other priority is asked for at most 3 events; once the remainder
                // reaches 0, the loop stops without querying further priorities.
                int remaining = config.batchSize - events.size();
                if (remaining <= 0) {
                    break;
                }
                events.addAll(store.loadEvents(database, transportContext.withPriority(priority), remaining));
            }
        }
        HashMap metadataById = new HashMap<>();
        // Builds a WHERE clause that lists every loaded id; for example, ids 4 and 9 give event_id
        // IN (4,9). Commas go between ids but not after the last one.
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            selection.append(((PersistedEvent) events.get(i)).getId());
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        selection.append(')');

        // Reads the name and value for all listed events in one query and groups the rows by event
        // id, so an event with several metadata rows ends up with one set.
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null, null, null, null);
        // The finally block closes the cursor even if reading a row throws.
        try {
            Cursor cursor = query;
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set metadataSet = (Set) metadataById.get(eventId);
                if (metadataSet == null) {
                    metadataSet = new HashSet<>();
                    metadataById.put(eventId, metadataSet);
                }
                metadataSet.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            query.close();
        }
        // Attach the loaded metadata to each event that has some.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent persistedEvent = (PersistedEvent) listIterator.next();
            if (!metadataById.containsKey(persistedEvent.getId())) {
                continue;
            }
            // Each event that has metadata is rebuilt through toBuilder with every pair added.
            // listIterator.set then puts the copy in the same position, which keeps the batch
            // order. Events with no metadata rows stay as loaded.
            TransportEvent.Builder builder = persistedEvent.getEvent().toBuilder();
            for (EventMetadata metadataEntry : (Set<EventMetadata>) metadataById.get(persistedEvent.getId())) {
                builder.addMetadata(metadataEntry.name, metadataEntry.value);
            }
            listIterator.set(PersistedEvent.create(persistedEvent.getId(), persistedEvent.getTransportContext(), builder.build()));
        }
        return events;
    }

    /**
     * Kind 15 passes second as a String to DefaultTrackSelector.e; any other kind passes it as an
     * int array to f. Both also receive the parameters in first and the caller's group index,
     * track group and int array.
     */
    @Override
    public List create(int i, TrackGroup trackGroup, int[] iArr) {
        DefaultTrackSelector.Parameters parameters;
        switch (this.kind) {
            case 15:
                parameters = (DefaultTrackSelector.Parameters) this.first;
                return DefaultTrackSelector.e(parameters, (String) this.second, i, trackGroup, iArr);
            default:
                parameters = (DefaultTrackSelector.Parameters) this.first;
                return DefaultTrackSelector.f(parameters, (int[]) this.second, i, trackGroup, iArr);
        }
    }

    /**
     * Kind 24 marks the events in second as sent in the uploader's event store. Any other kind
     * treats second as a HashMap from String keys to Integer counts and records each count as
     * dropped in the uploader's dropped-event store, all under one drop reason. Both branches
     * return null.
     */
    @Override
    public Object execute() {
        switch (this.kind) {
            case 24: {
                EventUploader uploader = (EventUploader) this.first;
                Iterable events = (Iterable) this.second;
                ((SqlEventStore) uploader.eventStore).recordSuccess(events);
                return null;
            }
            default: {
                EventUploader uploader = (EventUploader) this.first;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    EventStore droppedEventStore = uploader.droppedEventStore;
                    // The Integer count is widened to long for the store call; a value that is not
                    // an Integer throws ClassCastException.
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    ((SqlEventStore) droppedEventStore).recordLogEventDropped(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
            }
        }
    }

    /**
     * Runs only when a listener was captured: the listener is told the display completed, then the
     * creative held by mraidController.a is told the ad expanded. With a null listener, neither
     * step happens.
     */
    @Override
    public void expandDialogShown() {
        MraidController mraidController = (MraidController) this.first;
        MraidController.DisplayCompletionListener displayCompletionListener = (MraidController.DisplayCompletionListener) this.second;
        if (displayCompletionListener != null) {
            displayCompletionListener.onDisplayCompleted();
            mraidController.a.getHtmlCreative().mraidAdExpanded();
        }
    }

    /**
     * Computes the lazily held value by passing the ad unit and the GAM ad to GAMLoader.e.
     */
    @Override
    public Object get() {
        return GAMLoader.e((NetworkAdUnit) this.first, (InternalGAMAd) this.second);
    }

    /**
     * Passes the force-refresh flag through unchanged. Before asking the fetcher in first, it
     * wraps the caller's listener in a ScheduledTokenListener built with the executor from second.
     */
    @Override
    public void getToken(boolean forceRefresh, TokenListener tokenListener) {
        TokenFetcher tokenFetcher = (TokenFetcher) this.first;
        tokenFetcher.getToken(forceRefresh, new ScheduledTokenListener((ScheduledExecutorService) this.second, tokenListener));
    }

    /**
     * Delivers the same provider to two handlers, first and then second; if the first throws, the
     * second is not called.
     */
    @Override
    public void handle(Provider provider) {
        SchedulerCallback firstHandler = (SchedulerCallback) this.first;
        SchedulerCallback secondHandler = (SchedulerCallback) this.second;
        firstHandler.handle(provider);
        secondHandler.handle(provider);
    }

    /**
     * target is the listener to notify and is cast in each case. Kinds 4 and above pass the
     * EventTime in first, the value in second and the cast listener to a DefaultAnalyticsCollector
     * method chosen by kind.
     */
    @Override
    public void invoke(Object target) {
        AnalyticsListener.EventTime eventTime;
        Player.Commands commands;
        CueGroup cueGroup;
        VideoSize videoSize;
        PlaybackParameters playbackParameters;
        Tracks tracks;
        io.bidmachine.media3.common.DeviceInfo deviceInfo;
        Metadata metadata;
        TrackSelectionParameters trackSelectionParameters;
        AudioAttributes audioAttributes;
        List list;
        // Kind 0 forwards to the oblatec helper. Kinds 4 to 13 each pair an EventTime with one
        // value. Any other kind, including 1 to 3 and 7, falls to the default and needs second to
        // be a List.
        switch (this.kind) {
            case 0:
                io.oblatec.internal.c.a_2.a((io.oblatec.internal.c.b_2.a_2) this.first, (io.oblatec.internal.s.a_2) this.second,
                        (io.oblatec.internal.c.b_2) target);
                return;
            case 4:
                eventTime = (AnalyticsListener.EventTime) this.first;
                commands = (Player.Commands) this.second;
                DefaultAnalyticsCollector.k(eventTime, commands, (AnalyticsListener) target);
                return;
            case 5:
                eventTime = (AnalyticsListener.EventTime) this.first;
                cueGroup = (CueGroup) this.second;
                DefaultAnalyticsCollector.A(eventTime, cueGroup, (AnalyticsListener) target);
                return;
            case 6:
                eventTime = (AnalyticsListener.EventTime) this.first;
                videoSize = (VideoSize) this.second;
                DefaultAnalyticsCollector.v(eventTime, videoSize, (AnalyticsListener) target);
                return;
            case 8:
                eventTime = (AnalyticsListener.EventTime) this.first;
                playbackParameters = (PlaybackParameters) this.second;
                DefaultAnalyticsCollector.q0(eventTime, playbackParameters, (AnalyticsListener) target);
                return;
            case 9:
                eventTime = (AnalyticsListener.EventTime) this.first;
                tracks = (Tracks) this.second;
                DefaultAnalyticsCollector.Y(eventTime, tracks, (AnalyticsListener) target);
                return;
            case 10:
                eventTime = (AnalyticsListener.EventTime) this.first;
                deviceInfo = (io.bidmachine.media3.common.DeviceInfo) this.second;
                DefaultAnalyticsCollector.n(eventTime, deviceInfo, (AnalyticsListener) target);
                return;
            case 11:
                eventTime = (AnalyticsListener.EventTime) this.first;
                metadata = (Metadata) this.second;
                DefaultAnalyticsCollector.c(eventTime, metadata, (AnalyticsListener) target);
                return;
            case 12:
                eventTime = (AnalyticsListener.EventTime) this.first;
                trackSelectionParameters = (TrackSelectionParameters) this.second;
                DefaultAnalyticsCollector.f(eventTime, trackSelectionParameters, (AnalyticsListener) target);
                return;
            case 13:
                eventTime = (AnalyticsListener.EventTime) this.first;
                audioAttributes = (AudioAttributes) this.second;
                DefaultAnalyticsCollector.c0(eventTime, audioAttributes, (AnalyticsListener) target);
                return;
            default:
                eventTime = (AnalyticsListener.EventTime) this.first;
                list = (List) this.second;
                DefaultAnalyticsCollector.i0(eventTime, list, (AnalyticsListener) target);
                return;
        }
    }

    /**
     * Passes the downloaded file, together with the task handler and model held in first and
     * second, to the companion's b method.
     */
    @Override
    public void onComplete(File file) {
        ((ModelManager.TaskHandler.Companion) null).b((ModelManager.TaskHandler) this.first, (Model) this.second, file);
    }

    /**
     * Hands mraidEvent.b and the Context of the web view in second to a new MraidPlayVideo.
     */
    @Override
    public void onDisplayCompleted() {
        MraidEvent mraidEvent = (MraidEvent) this.first;
        View view = (WebViewBase) this.second;
        new MraidPlayVideo().playVideo(mraidEvent.b, view.getContext());
    }

    /**
     * When device info has loaded, forwards the string and the initialisation listener to HyBid.b.
     */
    @Override
    public void onInfoLoaded() {
        HyBid.b((String) this.first, (HyBid.InitialisationListener) this.second);
    }

    /**
     * Passes both functions and the reported status to PrebidPlatform.loadAndShowOnInitialized,
     * whatever that status is.
     */
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        PrebidPlatform.loadAndShowOnInitialized((Function0) this.first, (Function1) this.second, initializationStatus);
    }

    /**
     * On a shake, forwards the fetched settings and the string in second to CodelessManager.b.
     */
    @Override
    public void onShake() {
        CodelessManager.b((FetchedAppSettings) this.first, (String) this.second);
    }

    /**
     * In this iteration-finished form, the collector and the player come from the fields, while
     * the listener and the flags gathered during the iteration arrive with each call.
     */
    @Override
    public void invoke(Object target, FlagSet flagSet) {
        DefaultAnalyticsCollector.Z((DefaultAnalyticsCollector) this.first, (Player) this.second, (AnalyticsListener) target, flagSet);
    }
}
