/*
 * Combines many unrelated deferred actions in one Runnable. The constructor stores an integer
 * selector and two untyped arguments. run() switches on the selector, casts both arguments to the
 * types that branch expects, and calls the matching callback or helper. The three final fields are
 * the only state, and they never change after construction. Most branches just forward their
 * arguments. The largest branch handles an incoming RTSP message: it matches a response to its
 * pending request by CSeq, then acts on the status and the request's method.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.SettableFuture;

import app.collect.ImmutableList;
import app.priority.Priority;
import app.rtsp.DescribeResponse;
import app.rtsp.OptionsResponse;
import app.rtsp.ParsedResponse;
import app.rtsp.PlayResponse;
import app.rtsp.PlayTiming;
import app.rtsp.RtspHeaders;
import app.rtsp.RtspMessages;
import app.rtsp.SessionDescriptionParser;
import app.rtsp.SetupResponse;
import app.rtsp.TrackTimingParser;
import app.send.SendTask;
import app.sender.Senders;

import co.mellavo.crux_sdk_android.safemode.SafeModePlugin;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinAd;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.rtsp.RtspClient;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspRequest;
import com.google.android.exoplayer2.util.Assertions;
import com.google.common.util.concurrent.ListenableFuture;
import com.ogury.ad.internal.e5_2;
import com.ogury.ad.internal.v8_2;

import io.oblatec.internal.r0.l_2;
import io.oblatec.internal.r0.m_2;
import io.oblatec.internal.s0.i_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function1;

// Runs one of several deferred actions, selected by type, on the two stored arguments.
public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch in run(): 0 to 28 each have their own case, and every other value,
     * negatives included, goes to the default case.
     */
    public final int type;
    /**
     * First argument: its runtime type must match the cast in the selected case, or run() throws
     * ClassCastException. It usually comes first in the call, but cases 23 and 24 pass it second.
     */
    public final Object callBack;
    /**
     * Second argument, cast per case like callBack; cases 23 and 24 pass it as the first parameter
     * of the call.
     */
    public final Object filter;

    public DispatchRunnable(int type, Object callBack, Object filter) {
        this.type = type;
        this.callBack = callBack;
        this.filter = filter;
    }

    @Override
    public final void run() {
        int type = this.type;
        int index = 0;
        Object filter = this.filter;
        Object callBack = this.callBack;
        switch (type) {
            case 0:
                DefaultHlsPlaylistTracker.a_2 playlistBundle = (DefaultHlsPlaylistTracker.a_2) callBack;
                Uri uri = (Uri) filter;
                playlistBundle.l = false;
                playlistBundle.b(uri);
                return;
            case 1:
                // Cases 1 to 3 share the same callBack type and differ only in the method called
                // and the filter's type: String, Exception or m_2.
                l_2.a_2.i((l_2.a_2) callBack, (String) filter);
                return;
            case 2:
                l_2.a_2.c((l_2.a_2) callBack, (Exception) filter);
                return;
            case 3:
                l_2.a_2.b((l_2.a_2) callBack, (m_2) filter);
                return;
            case 4:
                ((TrustedWebActivityServiceConnectionPool) callBack).b.remove((Uri) filter);
                return;
            case 5:
                ViewTransition viewTransition = (ViewTransition) callBack;
                View[] viewArr = (View[]) filter;
                // A key of -1 skips the step; otherwise every view in the array gets the current
                // System.nanoTime() under key p, read once per view inside the loop.
                if (viewTransition.p != -1) {
                    for (View view : viewArr) {
                        view.setTag(viewTransition.p, Long.valueOf(System.nanoTime()));
                    }
                }
                // This clearing step runs after the timestamp step, so if p and q are the same
                // key, the timestamp just written is removed again.
                if (viewTransition.q != -1) {
                    int length = viewArr.length;
                    while (index < length) {
                        viewArr[index].setTag(viewTransition.q, null);
                        index++;
                    }
                    return;
                }
                return;
            case 6:
                ((ResourcesCompat.FontCallback) callBack).onFontRetrieved((Typeface) filter);
                return;
            case 7:
                DispatchQueue dispatchQueue = (DispatchQueue) callBack;
                Runnable runnable = (Runnable) filter;
                // getClass() only forces a NullPointerException on a null runnable before it
                // reaches the queue; the same idiom appears in cases 8, 9, 11 and 14.
                runnable.getClass();
                // offer returns false rather than throwing when the queue refuses the element, so
                // the queue is drained only after a successful enqueue.
                if (dispatchQueue.d.offer(runnable)) {
                    dispatchQueue.drainQueue();
                    return;
                } else {
                    okio.a_2.r("cannot enqueue any more runnables");
                    return;
                }
            case 8:
                MultiInstanceInvalidationClient multiInstanceInvalidationClient = (MultiInstanceInvalidationClient) callBack;
                String[] strArr = (String[]) filter;
                int callbackConstant = MultiInstanceInvalidationClient$callback$1.c;
                strArr.getClass();
                // Observers get a copy of the table-name array, so later writes to the caller's
                // array do not reach them.
                multiInstanceInvalidationClient.getInvalidationTracker().notifyObserversByTableNames(Arrays.copyOf(strArr, strArr.length));
                return;
            case 9:
                Runnable runnable2 = (Runnable) callBack;
                TransactionExecutor transactionExecutor = (TransactionExecutor) filter;
                runnable2.getClass();
                // scheduleNext sits in finally so the executor moves on to its next task even when
                // this one throws; any exception still propagates out of run().
                try {
                    runnable2.run();
                    return;
                } finally {
                    transactionExecutor.scheduleNext();
                }
            case 10:
                ExtensionEmbeddingBackend.SplitListenerWrapper splitListenerWrapper = (ExtensionEmbeddingBackend.SplitListenerWrapper) callBack;
                ArrayList arrayList = (ArrayList) filter;
                splitListenerWrapper.c.accept(arrayList);
                return;
            case 11:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper windowLayoutChangeCallbackWrapper = (SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) callBack;
                WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) filter;
                windowLayoutInfo.getClass();
                // The layout info is null-checked before it reaches consumer c; the split list in
                // case 10 is passed without that check.
                windowLayoutChangeCallbackWrapper.c.accept(windowLayoutInfo);
                return;
            case 12:
                Processor processor = (Processor) callBack;
                WorkGenerationalId workGenerationalId = (WorkGenerationalId) filter;
                String tag = Processor.p;
                processor.onExecuted(workGenerationalId, false);
                return;
            case 13:
                WorkerWrapper workerWrapper = (WorkerWrapper) callBack;
                ListenableFuture listenableFuture = (ListenableFuture) filter;
                // Propagates cancellation: if the wrapper's future t was cancelled, the given
                // future is cancelled too, with interruption allowed; otherwise nothing happens.
                if (workerWrapper.t.isCancelled()) {
                    listenableFuture.cancel(true);
                    return;
                }
                return;
            case 14:
                List list = (List) callBack;
                ConstraintTracker constraintTracker = (ConstraintTracker) filter;
                list.getClass();
                // Every listener receives the same tracker value e, in list order; if a listener
                // throws, the ones after it are not called.
                for (ConstraintListener constraintListener : (List<ConstraintListener>) list) {
                    constraintListener.onConstraintChanged(constraintTracker.e);
                }
                return;
            case 15:
                WorkForegroundRunnable workForegroundRunnable = (WorkForegroundRunnable) callBack;
                SettableFuture settableFuture = (SettableFuture) filter;
                // A cancelled b cancels the result future; otherwise settableFuture adopts the
                // future from getForegroundInfoAsync and completes with that future's outcome.
                if (workForegroundRunnable.b.isCancelled()) {
                    settableFuture.cancel(true);
                    return;
                } else {
                    settableFuture.setFuture(workForegroundRunnable.g.getForegroundInfoAsync());
                    return;
                }
            case 16:
                SendTask sendTask = (SendTask) callBack;
                CountDownLatch countDownLatch = (CountDownLatch) filter;
                // Send failures are swallowed so countDown always runs, which releases any thread
                // waiting on the latch whether or not the send worked.
                try {
                    Senders.sendBlocking(sendTask.payload, Priority.HIGHEST);
                } catch (Exception ignored) {
                }
                countDownLatch.countDown();
                return;
            case 17:
                e5_2.a((String) callBack, (e5_2) filter);
                return;
            case 18:
                v8_2.a((v8_2) callBack, (Function1) filter);
                return;
            case 19:
                i_2.b((i_2) callBack, (SurfaceTexture) filter);
                return;
            case 20:
                FragmentStrictMode.Policy policy = (FragmentStrictMode.Policy) callBack;
                Violation violation = (Violation) filter;
                FragmentStrictMode.Policy defaultPolicy = FragmentStrictMode.a;
                policy.getListener$fragment_release().onViolation(violation);
                return;
            case 21:
                String fragmentName = (String) callBack;
                Violation violation2 = (Violation) filter;
                FragmentStrictMode.Policy deathPolicy = FragmentStrictMode.a;
                // Logs the violation with the fragment name, then throws it out of run(); this
                // compiles only because Violation is unchecked, and it ends whatever thread runs
                // the action.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ".concat(fragmentName), violation2);
                throw violation2;
            case 22:
                RtspClient.b_2 messageListener = (RtspClient.b_2) callBack;
                List messageLines = (List) filter;
                RtspClient rtspClient = messageListener.this$0;
                RtspClient.b(rtspClient, messageLines);
                com.google.android.exoplayer2.source.rtsp.b_2 messageSender = rtspClient.k;
                SparseArray sparseArray = rtspClient.j;
                // Only responses are matched against pending requests; every other message takes
                // the else branch at the end.
                if (RtspMessages.isRtspResponse(messageLines)) {
                    ParsedResponse parseResponse = RtspMessages.parseResponse(messageLines);
                    RtspHeaders headers = parseResponse.headers;
                    int status = parseResponse.status;
                    // CSeq links a response to the request that produced it; checkNotNull makes a
                    // response without CSeq fail here, outside the try below.
                    int parseInt = Integer.parseInt(Assertions.checkNotNull(headers.get("CSeq")));
                    RtspRequest rtspRequest = (RtspRequest) sparseArray.get(parseInt);
                    // A CSeq with no pending request is ignored. Removing the entry first means a
                    // second response with the same CSeq also finds nothing, so each request is
                    // handled at most once.
                    if (rtspRequest != null) {
                        sparseArray.remove(parseInt);
                        int method = rtspRequest.b;
                        try {
                            // Status 200 gets per-method handling, while 401, 461, 301 and 302
                            // each have their own path. Any other status fails playback; for
                            // example, a 404 to method 2 yields a message made of that method's
                            // name, a space and 404.
                            if (status != 200) {
                                if (status != 401) {
                                    if (status != 461) {
                                        if (status != 301 && status != 302) {
                                            RtspClient.a(rtspClient, new RtspMediaSource.RtspPlaybackException(RtspMessages.toMethodString(method) + " " + status));
                                        } else {
                                            // An r of -1 is left unchanged; any other value is
                                            // reset to 0 before the redirect is followed.
                                            if (rtspClient.r != -1) {
                                                rtspClient.r = 0;
                                            }
                                            String location = headers.get("Location");
                                            // A redirect without a Location header is reported
                                            // through onSessionTimelineRequestFailed rather than
                                            // as an exception.
                                            if (location == null) {
                                                rtspClient.b.onSessionTimelineRequestFailed("Redirection without new location.", null);
                                            } else {
                                                // The new location is split into a URI stripped of
                                                // user info and separately parsed user info, then a
                                                // new describe request is sent to the stripped URI.
                                                Uri locationUri = Uri.parse(location);
                                                rtspClient.l = RtspMessages.removeUserInfo(locationUri);
                                                rtspClient.n = RtspMessages.parseUserInfo(locationUri);
                                                messageSender.sendDescribeRequest(rtspClient.l, rtspClient.o);
                                            }
                                        }
                                    } else {
                                        String message = RtspMessages.toMethodString(method) + " " + status;
                                        String transport = Assertions.checkNotNull(rtspRequest.c.get("Transport"));
                                        // A 461 on method 10 whose request Transport lacks the
                                        // case-sensitive text TCP becomes
                                        // RtspUdpUnsupportedTransportException. For example,
                                        // "RTP/AVP;unicast" takes that path, while
                                        // "RTP/AVP/TCP;interleaved=0-1", or any other method,
                                        // gives a plain RtspPlaybackException.
                                        RtspClient.a(rtspClient, (method != 10 || transport.contains("TCP")) ? new RtspMediaSource.RtspPlaybackException(message) : new RtspMediaSource.RtspUdpUnsupportedTransportException(message));
                                    }
                                } else if (rtspClient.n == null || rtspClient.t) {
                                    RtspClient.a(rtspClient, new RtspMediaSource.RtspPlaybackException(RtspMessages.toMethodString(method) + " " + status));
                                } else {
                                    ImmutableList values = headers.values("WWW-Authenticate");
                                    // An empty challenge list throws ParserException, which the
                                    // catch below turns into a playback failure.
                                    if (values.isEmpty()) {
                                        throw ParserException.createForMalformedManifest("Missing WWW-Authenticate header in a 401 response.", null);
                                    }
                                    // Each challenge is parsed into q in turn; the loop stops at
                                    // the first whose a field is 2, otherwise q keeps the last one
                                    // parsed.
                                    for (int i = 0; i < values.size(); i++) {
                                        rtspClient.q = RtspMessages.parseWwwAuthenticateHeader((String) values.get(i));
                                        if (rtspClient.q.a == 2) {
                                            break;
                                        }
                                    }
                                    // The previous request is resent, and t is set so that a
                                    // further 401 takes the failure branch above.
                                    messageSender.retryLastRequest();
                                    rtspClient.t = true;
                                }
                            } else {
                                // The methods listed first need no action on 200; an unlisted
                                // method code throws IllegalStateException, which the catch below
                                // does not cover.
                                switch (method) {
                                    case 1:
                                    case 3:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        break;
                                    case 2:
                                        messageListener.a(new DescribeResponse(status, SessionDescriptionParser.parse(parseResponse.messageBody)));
                                        break;
                                    case 4:
                                        messageListener.b(new OptionsResponse(status, RtspMessages.parsePublicHeader(headers.get("Public"))));
                                        break;
                                    case 5:
                                        messageListener.c();
                                        break;
                                    case 6:
                                        String range = headers.get("Range");
                                        // A missing Range header falls back to PlayTiming.DEFAULT
                                        // instead of failing the response.
                                        PlayTiming timing = range == null ? PlayTiming.DEFAULT : PlayTiming.parseTiming(range);
                                        ImmutableList trackTimings;
                                        // A missing RTP-Info gives an empty track list, and a
                                        // ParserException while parsing it does too, so the play
                                        // response is still delivered.
                                        try {
                                            String rtpInfo = headers.get("RTP-Info");
                                            trackTimings = rtpInfo == null ? ImmutableList.of() : TrackTimingParser.parseTrackTiming(rtpInfo, rtspClient.l);
                                        } catch (ParserException ignored) {
                                            trackTimings = ImmutableList.of();
                                        }
                                        messageListener.d(new PlayResponse(status, timing, trackTimings));
                                        break;
                                    case 10:
                                        String session = headers.get("Session");
                                        String transportHeader = headers.get("Transport");
                                        // Session and Transport are both required; if either is
                                        // missing, a ParserException is thrown and caught below as
                                        // a playback failure.
                                        if (session == null || transportHeader == null) {
                                            throw ParserException.createForMalformedManifest("Missing mandatory session or transport header", null);
                                        }
                                        messageListener.e(new SetupResponse(status, RtspMessages.parseSessionHeader(session), transportHeader));
                                        break;
                                    default:
                                        throw new IllegalStateException();
                                }
                            }
                        } catch (ParserException | IllegalArgumentException exception) {
                            RtspClient.a(rtspClient, new RtspMediaSource.RtspPlaybackException(exception));
                        }
                    }
                } else {
                    // A non-response is taken as a request from the server and refused as not
                    // allowed; the reply echoes the request's CSeq so it can be matched on the
                    // other side.
                    messageSender.sendMethodNotAllowedResponse(Integer.parseInt(Assertions.checkNotNull(RtspMessages.parseRequest(messageLines).c.get("CSeq"))));
                }
                return;
            case 23:
                // Argument roles swap here: filter is the Context and callBack the Intent, passed
                // in that order.
                SafeModePlugin.startRestartTask((Context) filter, (Intent) callBack);
                return;
            case 24:
                // As in case 23, filter is passed first and callBack second.
                ActivityHandler.U((AdjustThirdPartySharing) filter, (ActivityHandler) callBack);
                return;
            case 25:
                ActivityHandler.g((ActivityHandler) callBack, (AdjustConfig) filter);
                return;
            case 26:
                com.amazon.aps.ads.util.adview.f_2.b((com.amazon.aps.ads.util.adview.f_2) callBack, (String) filter);
                return;
            case 27:
                ((com.amazon.aps.ads.util.adview.i_2) callBack).a.evaluateApsJavascript((String) filter, null);
                return;
            case 28:
                AppLovinFullscreenActivity.b((AppLovinFullscreenActivity) callBack, (Long) filter);
                return;
            default:
                // Every selector not matched above lands here, negatives included, so an
                // unexpected selector shows up as a ClassCastException from these casts.
                com.applovin.impl.adview.a_2.o((com.applovin.impl.adview.a_2) callBack, (AppLovinAd) filter);
                return;
        }
    }
}
