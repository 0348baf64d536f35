/*
 * Forwards one argument to a handler picked by caseIndex and returns whatever that handler
 * returns. caseIndex is fixed at construction, so an instance always runs the same branch. Indexes
 * 0 to 26 each have their own branch, and every other value, including negatives, goes to the last
 * one. Most branches first cast the argument to the type their handler takes, so a wrong type, or
 * a null cast to a non-null type, throws before the handler runs.
 */
package `in`.mellavo.admon.mediation.max.model.video.singleVideo

import android.util.Log

import androidx.datastore.core.CorruptionException

import app.dispatch2.ValueSupplier

import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenModel
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialModel
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.AndroidCachingEvtaVioMediation
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerController
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1.InterstitialController
import `in`.mellavo.admon.multiMediation.placementController.screenTransitionController.ScreenTransitionController
import `in`.mellavo.admon.util.AndroidDownloadManager
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import `in`.mellavo.admon.util.tracking.`TrackingSyncManager$batchAndSendTracking$2`

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

import kotlinx.serialization.json.JsonElement

import nn.d_2
import nn.m_2

import rn.w1_2

import sn.o_2

import tn.f1_2

import v9.n_2

import zm.j0_2
import zm.s1

/**
 * Single-argument function that dispatches to one of several handlers selected by [caseIndex].
 */
class DispatchFunction(
    @JvmField val caseIndex: Int,
) : Function1<Any?, Any?> {
    /**
     * The when is an expression and is the function's return value, so a handler returning Unit
     * gives Unit back.
     */
    override fun invoke(p1: Any?): Any? = when(caseIndex) {
        0 -> {
            // Cases 0 to 18 share one shape: cast to Exception, String or Byte, then pass straight
            // to the named handler.
            MaxRewardedVideos.logRetryScheduleFailure(p1 as Exception)
        }
        1 -> {
            AppOpenModel.isAdUnitNotLoaded(p1 as String)
        }
        2 -> {
            InterstitialModel.isAdUnitNotLoaded(p1 as String)
        }
        3 -> {
            AndroidCachingEvtaVioMediation.logPollingError(p1 as Exception)
        }
        4 -> {
            BannerController.handleRefreshTimerError(p1 as Exception)
        }
        5 -> {
            BannerController.isFlutterAdUnitName(p1 as String)
        }
        6 -> {
            BannerController.isAdUnitNotLoaded(p1 as String)
        }
        7 -> {
            InterstitialController.checkAdUnitName(p1 as String)
        }
        8 -> {
            ScreenTransitionController.isInterstitialOrRewardedBackfill(p1 as String)
        }
        9 -> {
            AndroidDownloadManager.Hash.toHex(p1 as Byte)
        }
        10 -> {
            DownloadManager.logSendRequestFailure(p1 as Exception)
        }
        11 -> {
            DownloadManager.logDownloadFileFailure(p1 as Exception)
        }
        12 -> {
            ExecutorUtil.ignoreTaskError(p1 as Exception)
        }
        13 -> {
            ExecutorUtil.ignoreLaunchError(p1 as Exception)
        }
        14 -> {
            ExecutorUtil.ignoreRoutineError(p1 as Exception)
        }
        15 -> {
            TrackingManager.logSyncScheduleFailure(p1 as Exception)
        }
        16 -> {
            TrackingManager.logLatencyTrackFailure(p1 as Exception)
        }
        17 -> {
            TrackingManager.logTrackFailure(p1 as Exception)
        }
        18 -> {
            `TrackingSyncManager$batchAndSendTracking$2`.logSyncResponseError(p1 as Exception)
        }
        19 -> {
            // After this bare cast p1 is smart-cast to KClass below, and a non-KClass argument
            // throws before any lookup.
            p1 as KClass<*>
        
            // d_2 is used only when m_2.serializerOrNull gives null and w1_2.isInterface is true;
            // otherwise the result is null.
            m_2.serializerOrNull(p1)
                ?: if (w1_2.isInterface(p1)) d_2(p1) else null
        }
        20 -> {
            p1 as KClass<*>
        
            val serializer = m_2.serializerOrNull(p1)
                ?: if (w1_2.isInterface(p1)) d_2(p1) else null
            // Same lookup as case 19, but a found result is passed through on.a_2.getNullable; a
            // null result stays null.
            if (serializer != null) on.a_2.getNullable(serializer) else null
        }
        21 -> {
            // Casts and returns Unit with no other work, so the only effect is an exception when
            // p1 is not a pn.a_2.
            p1 as pn.a_2
            Unit
        }
        22 -> {
            p1 as pn.a_2
            Unit
        }
        23 -> {
            p1 as CorruptionException
            // Logs with the exception attached, then returns n_2.a.defaultValue instead of
            // rethrowing, so the caller gets a value in place of the corrupt data.
            Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", p1)
            n_2.a.defaultValue
        }
        24 -> {
            p1 as pn.a_2
            // Registers five names in this fixed order, each with a ValueSupplier of index 25 to
            // 29 wrapped by o_2.defer. ValueSupplier is a separate class, so those indexes are not
            // this class's cases.
            p1.element(
                "JsonPrimitive",
                o_2.defer(ValueSupplier(25))
            )
            p1.element(
                "JsonNull",
                o_2.defer(ValueSupplier(26))
            )
            p1.element(
                "JsonLiteral",
                o_2.defer(ValueSupplier(27))
            )
            p1.element(
                "JsonObject",
                o_2.defer(ValueSupplier(28))
            )
            p1.element(
                "JsonArray",
                o_2.defer(ValueSupplier(29))
            )
            Unit
        }
        25 -> {
            p1 as Map.Entry<*, *>
        
            // Both casts throw here if the entry's key is not a String or its value is not a
            // JsonElement.
            val key = p1.key as String
            val value = p1.value as JsonElement
            // For key "id" the result is printQuoted's output for "id", then ':', then
            // value.toString().
            buildString {
                f1_2.printQuoted(this, key)
                append(':')
                append(value)
            }
        }
        26 -> {
            // The nullable cast lets null through, and as? then yields null for null or for any
            // element that is not a j0_2.
            val element = p1 as CoroutineContext.Element?
            element as? j0_2
        }
        else -> {
            // Reached for 27 and any other unmatched index; same safe cast, but to s1.
            val element = p1 as CoroutineContext.Element?
            element as? s1
        }
    }
}
