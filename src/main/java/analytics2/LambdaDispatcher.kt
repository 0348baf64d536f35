/*
 * Routes one argument to a behaviour chosen by an integer id fixed at construction, using a
 * captured target object. Some cases bind Long fields of a query object onto a statement. Others
 * forward to static helpers of ad mediation classes or cancel a token source. The rest fill serial
 * descriptor builders, format element descriptions, recover from DataStore corruption or record
 * JSON elements. The id must match the runtime types of both target and argument, since each
 * branch casts them directly and a mismatch throws ClassCastException.
 */
package analytics2

import android.util.Log
import android.view.View
import androidx.datastore.core.CorruptionException
import com.google.android.gms.tasks.CancellationTokenSource
import analytics2.DistinctDayCountQuery
import analytics2.MaxSessionDurationQuery
import analytics2.SessionListQuery
import app.cash.sqldelight.db.SqlPreparedStatement
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.UnifiedTracking
import `in`.mellavo.admon.audioMediation.audio.AudioController
import `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob.AdmobBannerAd
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.feature.screenTransitionAds.MediationStaHandler
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerController
import `in`.mellavo.admon.multiMediation.placementController.midPuzzleController.MidPuzzleController
import `in`.mellavo.admon.multiMediation.placementController.screenTransitionController.ScreenTransitionController
import kotlin.jvm.internal.Ref
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement
import on.serializer
import pn.buildSerialDescriptor
import pn.r_2
import pn.w_2
import app.sessions.v0_2
import rn.r2
import rn.s1
import tn.f_2

/** Single-argument function whose behaviour is selected by [id], applied to the captured [target]. */
class LambdaDispatcher(@JvmField val target: Any?, @JvmField val id: Int) : (Any?) -> Any? {

    /**
     * Returns Unit for the binding and side-effect cases, a String for ids 14 and 17, the
     * serializer's default value for 15, the target itself for 21, and otherwise whatever the
     * delegated static method returns.
     */
    override fun invoke(arg: Any?): Any? {
        return when (id) {
            0 -> {
                val query = target as DistinctDayCountQuery
                val statement = arg as h_2
                // Binding order must match the query's placeholders: index 0 gets fromTimestamp
                // and index 1 gets toTimestamp, so swapping them would filter on the wrong range.
                statement.bindLong(0, query.fromTimestamp)
                statement.bindLong(1, query.toTimestamp)
                Unit
            }
            1 -> {
                val query = target as MaxSessionDurationQuery
                val statement = arg as h_2
                statement.bindLong(0, query.fromTimestamp)
                statement.bindLong(1, query.toTimestamp)
                // Same range binding as case 0, plus dayCount as a third parameter at index 2.
                statement.bindLong(2, query.dayCount)
                Unit
            }
            2 -> {
                val query = target as SessionListQuery
                val statement = arg as h_2
                // This query takes a single parameter, bound at index 0.
                statement.bindLong(0, query.value)
                Unit
            }
            // Cases 3 to 10 pass the captured instance and the cast argument straight to a static
            // method of that instance's class.
            3 -> AdmonMediation.handleInitializeFailure(target as AdmonMediation, arg as Exception)
            4 -> UnifiedTracking.formatSourceStatus(target as UnifiedTracking, arg as Pair<*, *>)
            5 -> AudioController.`logCanShowAudioAdsFailure$lambda$7`(target as AudioController, arg as Exception)
            6 -> MaxController.`isMidPuzzlePlacement$lambda$20`(target as MaxController, arg as String)
            7 -> MediationStaHandler.`onShowSchedulelError$lambda$0`(target as MediationStaHandler, arg as Exception)
            8 -> BannerController.`handleFlutterBannerInitError$lambda$4`(target as BannerController, arg as Exception)
            9 -> MidPuzzleController.checkPlacement(target as MidPuzzleController, arg as String)
            10 -> ScreenTransitionController.`onShowScheduleError$lambda$11`(target as ScreenTransitionController, arg as Exception)
            11 -> {
                val cancellationTokenSource = target as CancellationTokenSource
                // The argument is ignored here; only the captured token source is cancelled.
                cancellationTokenSource.cancel()
                Unit
            }
            12 -> {
                val contextualSerializer = target as nn.a_2
                val builder = arg as pn.a_2
                // If b or its descriptor is null, the chain yields null and the builder receives
                // an empty list rather than null.
                val annotations = contextualSerializer.b?.descriptor?.annotations
                builder.annotations = annotations ?: emptyList()
                Unit
            }
            13 -> {
                val polymorphicSerializer = target as nn.d_2
                val builder = arg as pn.a_2
                // Elements are added in order, so "type" gets index 0 and "value" gets index 1.
                // With a base class named Shape, the value descriptor is named
                // "kotlinx.serialization.Polymorphic<Shape>".
                builder.element("type", String.serializer().descriptor)
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + polymorphicSerializer.baseClass.simpleName + ">",
                        w_2.a
                    )
                )
                builder.annotations = polymorphicSerializer.b
                Unit
            }
            14 -> {
                val descriptor = target as r_2
                val index = arg as Int
                // For index 0 named "id" with a Long descriptor, this yields "id: kotlin.Long".
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            15 -> {
                val sessionSerializer = target as v0_2
                val exception = arg as CorruptionException
                // Instead of propagating the corruption, this logs it and returns the serializer's
                // default value as the replacement data.
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", exception)
                sessionSerializer.defaultValue
            }
            16 -> {
                val objectSerializer = target as s1
                val builder = arg as pn.a_2
                // Replaces the builder's annotations with the serializer's b.
                builder.annotations = objectSerializer.b
                Unit
            }
            17 -> {
                val descriptor = target as PluginGeneratedSerialDescriptor
                val index = arg as Int
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            18 -> {
                val tripleSerializer = target as r2
                val builder = arg as pn.a_2
                // Call order fixes the element indexes: first is 0, second is 1 and third is 2.
                builder.element("first", tripleSerializer.a_5.descriptor)
                builder.element("second", tripleSerializer.b.descriptor)
                builder.element("third", tripleSerializer.c.descriptor)
                Unit
            }
            19 -> {
                val encoder = target as f_2
                val element = arg as JsonElement
                // The key is the last entry of a, cast to String, so a must be non-empty and end
                // with a String.
                encoder.putElement(encoder.a.last() as String, element)
                Unit
            }
            20 -> {
                @Suppress("UNCHECKED_CAST")
                val ref = target as Ref.ObjectRef<JsonElement>
                // Each call overwrites the reference, so only the most recently received element
                // is kept.
                ref.element = arg as JsonElement
                Unit
            }
            // Returns the captured serializer unchanged and ignores the argument.
            21 -> target as KSerializer<*>
            else -> AdmobBannerAd.onBannerViewLoadedApplyAttributes(target as AdmobBannerAd, arg as View)
        }
    }
}
