/*
 * Groups one-line helpers that fill reporting events, build strings in a fixed append order, put
 * values into maps, check for nulls and wrap reflection calls. The object has no fields, so the
 * helpers share no state.
 */
package app.helpers

import android.app.ActivityManager
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.Space

import kotlin.KotlinNothingValueException
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty1

import kotlinx.serialization.json.JsonElement

import net.pubnative.lite.sdk.analytics.ReportingEvent
import net.pubnative.lite.sdk.models.Ad

import okio.Path

import org.json.JSONObject

import encoding.Descriptor
import encoding.DescriptorBuilder

import conversion.ConversionFailures

import tagging.Tag

object AppUtils {

    /**
     * Stamps the event with the current wall-clock time in milliseconds.
     */
    fun fillEventBasics(event: ReportingEvent, adFormat: String, platform: String) {
        event.timestamp = System.currentTimeMillis()
        event.adFormat = adFormat
        event.platform = platform
    }


    /**
     * The ad's session id becomes the event's impression id.
     */
    fun fillAdIds(ad: Ad, event: ReportingEvent) {
        event.impId = ad.sessionId
        event.campaignId = ad.campaignId
        event.configId = ad.configId
    }

    /**
     * optBoolean reads a missing key as false, so a missing key matches only when expected is
     * false.
     */
    fun matchesOptBoolean(obj: JSONObject, key: String, expected: Boolean): Boolean =
        obj.optBoolean(key) == expected

    /**
     * For example, first 2, second 3 and text "abcd" give 9.
     */
    fun lengthPlus(first: Int, second: Int, text: String): Int = text.length + first + second

    /**
     * For example, 4 items, multiplier 3 and base 1 give 13.
     */
    fun sizeScaled(list: Collection<Any>, multiplier: Int, base: Int): Int = list.size * multiplier + base

    /**
     * Integer division truncates: a 1000, b 3500 and divisor 1000 give 2. A divisor of 0 throws
     * ArithmeticException.
     */
    fun divideElapsed(a: Long, b: Long, divisor: Long): Long = (b - a) / divisor

    /**
     * Fills a new info object with the calling process's memory state.
     */
    fun getRunningProcessInfo(): ActivityManager.RunningAppProcessInfo =
        ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }

    /**
     * Keys by the view's z elevation, so views at the same z share one entry.
     */
    fun getMapValueForView(view: View, map: Map<Any?, Any?>): Any? = map[view.z]

    /**
     * Uses the runtime class, so 5 and "!" give "java.lang.Integer!".
     */
    fun concatClassName(obj: Number, suffix: String): String = obj::class.java.name + suffix

    fun appendFour(
        builder: StringBuilder,
        a: Int, b: String,
        c: Int, d: String
    ): String {
        // Appends in the order b, a, d, c: a 1, b "x", c 2 and d "y" append "x1y2". The returned
        // string includes any earlier builder content.
        builder.append(b); builder.append(a); builder.append(d); builder.append(c)
        return builder.toString()
    }

    fun appendMapAndChar(builder: StringBuilder, map: Map<*,  *>, char: Char): String {
        // The map appends in its toString form, such as {k=v}.
        builder.append(map)
        builder.append(char)
        return builder.toString()
    }


    fun concatPath(path: Path, prefix: String): String {
        return StringBuilder(prefix).append(path).toString()
    }

    fun newBuilderWithDouble(value: Double, prefix: String, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(value).append(suffix)
    }

    /**
     * Capacity only presizes the buffer. The content is a, b and c joined.
     */
    fun newBuilderWithCapacity(capacity: Int, a: String, b: String, c: String): StringBuilder {
        return StringBuilder(capacity).append(a).append(b).append(c)
    }

    fun failLongToInt(value: Long, message: String): KotlinNothingValueException {
        // Reports through ConversionFailures first, then hands back an exception for the caller to
        // throw.
        ConversionFailures.failLongToIntConversion(value, message)
        return KotlinNothingValueException()
    }

    fun createProperty1(clazz: Class<*>, name: String, signature: String, flags: Int): KProperty1<*, *>
    {
        // Builds a KProperty1 from class, name, JVM signature and flags through Kotlin's
        // reflection factory.
        return Reflection.property1(PropertyReference1Impl(
            clazz, name, signature, flags
        )
    ) }

    fun newReportingEvent(type: String): ReportingEvent {
        val event = ReportingEvent()
        event.eventType = type;
        return event
    }

    fun buildWithTag(dValue: Int, builder: DescriptorBuilder): Descriptor {
        // Adds one Tag property built from dValue, then builds the descriptor.
        return builder.withProperty(Tag.builder().tag(dValue).build()).build()
    }



    fun putIntegerAndInt(intVal: Int, integerObj: Int?, key: String, s: String, map: HashMap<String, Any?>) {
       // A null integerObj is stored as a null entry, not skipped.
       map[key] = integerObj
        map[s] = intVal
    }


    fun addSpaceView(width: Int, height: Int, weight: Float, container: sg.bigo.ads.ad.interstitial.e.b.a_2, space: Space?) {
        // Uses LinearLayout params, so the weight shares out leftover space along the container's
        // axis.
        container.addView(space, LinearLayout.LayoutParams(width, height, weight));
    }

    fun putIntPairs(size: Int, params: HashMap<String, Any>, horizontal: String, density: Int, vertical: String) {
        params[horizontal] = size
        params[vertical] = density
    }

    /**
     * Keyed by z like getMapValueForView, which can read this list back.
     */
    fun putViewList(child: View, viewLists: HashMap<Any, Any>, views: ArrayList<*>) {
        viewLists[child.z] = views
    }

    fun appendSimpleNames(clazz: Class<*>, builder: StringBuilder, s: String, json: JsonElement, s1: String) {
        // Appends the class's Kotlin simple name, s, the simple name of json's runtime class, then
        // s1.
        builder.append(clazz.kotlin.simpleName).
        append(s)
        .append(json::class.simpleName).append(s1)
    }

    fun requireNonNullStrings4(a: String, b: String, c: String, d: String) {
        // Each check throws NullPointerException at the first null. That can only happen for Java
        // callers, since the parameters are non-null in Kotlin.
        kotlin.jvm.internal.Intrinsics.checkNotNull(a)
        kotlin.jvm.internal.Intrinsics.checkNotNull(b)
        kotlin.jvm.internal.Intrinsics.checkNotNull(c)
        kotlin.jvm.internal.Intrinsics.checkNotNull(d)
    }

    fun requireNonNullStrings5(a: String, b: String, c: String, d: String, e: String) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(a)
        kotlin.jvm.internal.Intrinsics.checkNotNull(b)
        kotlin.jvm.internal.Intrinsics.checkNotNull(c)
        kotlin.jvm.internal.Intrinsics.checkNotNull(d)
        kotlin.jvm.internal.Intrinsics.checkNotNull(e)
    }

    fun addPair(first: String, second: String, args: ArrayList<Pair<String, String>>) {
        // Adds an android.util.Pair, not a Kotlin Pair.
        args.add(Pair(first, second))
    }

    fun appendCharStringChar(builder: StringBuilder, a: Char, s: String, b: Char) {
        // For example, '(', "x" and ')' append "(x)".
        builder.append(a).append(s).append(b)
    }

    fun appendIntegers(builder: StringBuilder, major: Int?, s: String, minor: Int?, s1: String) {
        // A null Int appends as "null": major 1, s ".", minor null and s1 "" give "1.null".
        builder.append(major).append(s).append(minor).append(s1)

    }

    fun reportAndLog(builder: StringBuilder, first: Int, text: String, second: Int, label: String?) {
        builder.append(text)
        // Passes both ints, the label and the builder's full content, including the text just
        // appended.
        sg.bigo.ads.common.t.a_2.a(first, second, label, builder.toString())
    }
}
