/*
 * Defers one of many actions behind a single Runnable type: when run, it casts the stored target
 * to the type tied to its integer kind and acts on it. The kind and target must agree, since a
 * mismatch fails with ClassCastException only when run() executes, not at construction. Most
 * branches forward the target to a static or companion method of its class. A few do the work
 * inline: hover-exit handling, accessibility pane events, carousel transitions, lifecycle dispatch
 * and invalidation-tracker reset.
 */
package androidx.compose.material.ripple

import android.os.Bundle
import android.os.HandlerThread
import android.view.MotionEvent
import android.view.View
import androidx.collection.ArraySet
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat_androidKt
import androidx.compose.ui.platform.SemanticsNodeWithAdjustedBounds
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.constraintlayout.helper.widget.Carousel
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.impl.communicator.MessagingServiceImpl
import com.applovin.impl.sdk.f_2
import com.applovin.impl.sdk.k_2
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.UserDataStore
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FacebookWebFallbackDialog
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.FileLruCache
import com.ogury.ad.internal.d1_2
import com.ogury.ad.internal.e5_2
import io.oblatec.internal.s0.i_2
import java.io.File
import scheduler.ScheduledJob

/**
 * Runs one of several posted actions against [target]; [kind] selects which one.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when(kind) {
            0 -> RippleHostView.a(target as RippleHostView)
            1 -> (target as AndroidComposeView).run {
                // Clears o0 before reading the stored event i0, which must be non-null or the !!
                // throws NullPointerException.
                o0 = false
                val event = i0!!
                // Only a hover-exit event is passed on to k; any other action sends the message to
                // r instead.
                if (event.actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                    k(event)
                } else {
                    okio.a_2.r("The ACTION_HOVER_EXIT event was not cleared.")
                }
            }
            2 -> {
                val compat = target as AndroidComposeViewAccessibilityDelegateCompat
                val view = compat.d
                // Measures and lays out first so the semantics tree read below reflects current
                // bounds.
                view.measureAndLayout()
                compat.r(view.semanticsOwner.unmergedRootSemanticsNode, compat.v)
                compat.`sendSemanticsPropertyChangeEvents$ui_release`(compat.d())
                val paneDisplayed = compat.t
                // Walks a snapshot list, so paneDisplayed.remove(id) below does not alter the
                // collection being iterated.
                for (id in (paneDisplayed as ArraySet<Int>).toList()) {
                    val bounds = compat.d()[id] as SemanticsNodeWithAdjustedBounds?
                    val semanticsNode = bounds?.semanticsNode
                    // An id stays in the set only while its node still exists and still has a pane
                    // title; otherwise it is dropped and reported as gone.
                    if (semanticsNode != null &&
                        AndroidComposeViewAccessibilityDelegateCompat_androidKt.`_access$hasPaneTitle`(semanticsNode)
                    ) {
                        continue
                    }
                    paneDisplayed.remove(id)
                    // The title comes from the previous copy in u, because the current node may no
                    // longer exist.
                    val copy = compat.u[id] as AndroidComposeViewAccessibilityDelegateCompat.SemanticsNodeCopy?
                    val paneTitle = copy?.unmergedConfig?.getOrNull(SemanticsProperties.a.paneTitle)
                    // 32: pane disappeared
                    compat.p(id, 32, paneTitle)
                }
                // u is rebuilt from the current nodes so the next pass compares against this one.
                compat.u.clear()
                for (entry in compat.d().entries) {
                    val node = (entry.value as SemanticsNodeWithAdjustedBounds).semanticsNode
                    // add returns true only for ids not already in the set, so the appeared event
                    // fires once per new pane. For example, an id with a title added on an earlier
                    // pass yields false here and sends nothing.
                    if (AndroidComposeViewAccessibilityDelegateCompat_androidKt.`_access$hasPaneTitle`(node) &&
                        paneDisplayed.add(entry.key)
                    ) {
                        // 16: pane appeared
                        compat.p(
                            (entry.key as Number).toInt(),
                            16,
                            node.`getUnmergedConfig$ui_release`()[SemanticsProperties.a.paneTitle]
                        )
                    }
                    // Every current node gets a copy, whether or not it has a pane title.
                    compat.u.put(
                        entry.key,
                        AndroidComposeViewAccessibilityDelegateCompat.SemanticsNodeCopy(node, compat.d())
                    )
                }
                // The root copy in v is refreshed to match the tree just processed, and w is
                // cleared afterwards.
                compat.v = AndroidComposeViewAccessibilityDelegateCompat.SemanticsNodeCopy(
                    view.semanticsOwner.unmergedRootSemanticsNode,
                    compat.d()
                )
                compat.w = false
            }
            3 -> (target as Carousel).run {
                t.setTransitionDuration(G)
                // When F is below s the carousel moves to state y, otherwise to z, both over
                // duration G.
                if (F < s) {
                    t.transitionToState(y, G)
                } else {
                    t.transitionToState(z, G)
                }
            }
            4 -> (target as ProcessLifecycleOwner).run {
                // Pause is dispatched before stop, keeping lifecycle events in order.
                `dispatchPauseIfNeeded$lifecycle_process_release`()
                `dispatchStopIfNeeded$lifecycle_process_release`()
            }
            5 -> {
                val tracker = target as InvalidationTracker
                // Holding the lock on o makes the reset of h, the trigger state and i one step for
                // any other code that also locks o; the safe call skips close when i is null.
                synchronized(tracker.o) {
                    tracker.h = false
                    tracker.j.resetTriggerState()
                    tracker.i?.close()
                }
            }
            6 -> CoroutineWorker.a(target as CoroutineWorker)
            7 -> d1_2.a(target as d1_2)
            8 -> e5_2.a(target as e5_2)
            9 -> (target as ScheduledJob).execute()
            10 -> i_2.c(target as i_2)
            11 -> (target as ApsInterstitialActivity).run {
                // The view is made invisible when c() returns true and visible otherwise.
                findViewById<View>(2131362884).visibility = if (c()) View.INVISIBLE else View.VISIBLE
            }
            // Stops the thread's message loop so the thread can finish.
            12 -> (target as HandlerThread).quit()
            13 -> AppLovinFullscreenActivity.a(target as AppLovinFullscreenActivity)
            14 -> com.applovin.exoplayer2.ui.b_2.b(target as com.applovin.exoplayer2.ui.b_2)
            15 -> MessagingServiceImpl.c(target as AppLovinCommunicatorMessage)
            16 -> com.applovin.impl.sdk.b_2.a(target as com.applovin.impl.sdk.b_2)
            17 -> f_2.a(target as f_2)
            18 -> k_2.b(target as k_2)
            19 -> MaxNativeAdView.c(target as MaxNativeAdView)
            20 -> MaxAdPlacer.c(target as MaxAdPlacer)
            21 -> AppEventQueue.c(target as FlushReason)
            22 -> UserDataStore.b(target as Bundle)
            23 -> CancellationTokenSource.a(target as CancellationTokenSource)
            24 -> Task.Companion.g(target as TaskCompletionSource<*>)
            25 -> FacebookWebFallbackDialog.d(target as FacebookWebFallbackDialog)
            26 -> FetchedAppGateKeepersManager.a(target as FetchedAppGateKeepersManager.Callback)
            27 -> FetchedAppSettingsManager.c(target as FetchedAppSettingsManager.FetchedAppSettingsCallback)
            // The else branch takes every other kind, including negative values and anything above
            // 28.
            28 -> FileLruCache.b(target as Array<File>)
            else -> FileLruCache.a(target as FileLruCache)
        }
    }
}
