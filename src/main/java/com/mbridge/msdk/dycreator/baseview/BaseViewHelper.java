/*
 * Static helpers with no fields of their own. One group reads values through the companion's
 * getInstance() chain: game id, screen, experiment variant, tracking and mediation objects. Others
 * build notifications, Moshi adapters and StringBuilder-based log messages. squareModulo relies on
 * shiftModulo for unsigned 64-bit modular arithmetic. Each call stands alone, and no call order is
 * needed.
 */
package com.mbridge.msdk.dycreator.baseview;

import android.app.Notification;
import android.app.PendingIntent;
import android.widget.RelativeLayout;

import com.mbridge.msdk.foundation.same.report.l_2;
import com.mbridge.msdk.foundation.tools.o0_2;
import com.mbridge.msdk.video.bt.component.a_2;
import com.renlarix.sdk.exception.ErrorResult;
import com.renlarix.sdk.rx.FlowCollector;

import app.cash.sqldelight.db.SqlCursor;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import in.mellavo.admon.UnifiedTracking;
import in.mellavo.admon.mediation.SingleMediationDecisionMaker;

import io.oblatec.internal.q0.p_2;

import java.lang.reflect.ParameterizedType;

public abstract class BaseViewHelper {
    public static int getCachedGameId2(in.mellavo.admon.AdmonMediation.Companion companion) {
        return companion.getInstance().getApplicationData().getCachedGameId();
    }

    public static int getExperimentVariant2(in.mellavo.admon.AdmonMediation.Companion companion, String screen) {
        return companion.getInstance().getAdmonConfig().getExperimentVariant(screen);
    }

    /**
     * Adds nothing beyond delegating to getExperimentVariant2 with the same screen.
     */
    public static int getExperimentVariantNotNull(in.mellavo.admon.AdmonMediation.Companion companion, String screen) {
        return getExperimentVariant2(companion, screen);
    }

    /**
     * Sets the title, text, intent and auto-cancel flag in one chain and returns the same builder,
     * so callers can keep chaining.
     */
    public static Notification.Builder applyNotificationContent(Notification.Builder builder, String title, String text, PendingIntent contentIntent, boolean autoCancel) {
        return builder.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).setAutoCancel(autoCancel);
    }

    public static l_2 buildConfig(String endpoint) {
        return new l_2.b_2(endpoint).a();
    }

    /**
     * Passes an empty qualifier-annotation set, so Moshi resolves the adapter for the type alone;
     * the label is passed as the third argument.
     */
    public static JsonAdapter createAdapter(Moshi moshi, Class type, String label) {
        return moshi.adapter(type, kotlin.collections.SetsKt.emptySet(), label);
    }

    public static void addRuleWithHash(String id, int startIndex, RelativeLayout.LayoutParams params, int rule) {
        // The rule anchor is the hash of the id from startIndex onward, so other views must be
        // given the same hashed id. A startIndex past the id's length throws.
        params.addRule(rule, id.substring(startIndex).hashCode());
    }

    public static UnifiedTracking getUnifiedTracking2(in.mellavo.admon.AdmonMediation.Companion companion) {
        return companion.getInstance().getFeatureController().getUnifiedTracking();
    }

    /**
     * Java string concatenation renders the int in decimal, so "count=" with 3 logs "count=3".
     */
    public static void logStringWithInt(String message, int value, in.mellavo.admon.util.Logger logger, String tag) {
        logger.d(tag, message + value);
    }

    public static SingleMediationDecisionMaker getSingleMediationDecisionMaker2(in.mellavo.admon.AdmonMediation.Companion companion) {
        return companion.getInstance().getMediation().getSingleMediationDecisionMaker();
    }

    /**
     * A null column value falls back to defaultValue. Any non-null value, including 0, is returned
     * as read.
     */
    public static Long getNonNullLong(Long defaultValue, SqlCursor holder, int index) {
        Long value = holder.getLong(index);
        return value != null ? value : defaultValue;
    }

    public static String buildStringWithCapacity(int capacity, String text) {
        // capacity is not part of the text; a negative capacity throws.
        return new StringBuilder(capacity).append(text).toString();
    }

    public static void logStringConcat(String message, String value, in.mellavo.admon.util.Logger logger, String tag) {
        logger.d(tag, message + value);
    }

    public static String getScreen2(in.mellavo.admon.AdmonMediation.Companion companion) {
        return companion.getInstance().getApplicationData().getScreen();
    }

    public static void logThreeStrings(String a, String b, String c, in.mellavo.admon.util.Logger logger, String tag) {
        logger.d(tag, a + b + c);
    }

    public static void logStringWithBoolean(String message, boolean value, in.mellavo.admon.util.Logger logger, String tag) {
        logger.d(tag, message + value);
    }

    // Computes (value * 2^32) mod modulus, shifting in steps that cannot overflow.
    public static long shiftModulo(long value, long modulus) {
        // The value is multiplied by 2^32 in pieces. Each shift is capped by the value's leading
        // zeros, so no high bits fall off before the unsigned remainder. For example, value 1 and
        // modulus 7 shift once by 32 and give 2^32 mod 7 = 4. A zero modulus throws.
        int bits = 32;
        int shift;
        do {
            shift = Math.min(bits, Long.numberOfLeadingZeros(value));
            value = Long.remainderUnsigned(value << shift, modulus);
            bits -= shift;
        } while (bits > 0);
        return value;
    }

    public static JsonAdapter createParameterizedAdapter(Moshi moshi, ParameterizedType type, String label) {
        return moshi.adapter(type, kotlin.collections.SetsKt.emptySet(), label);
    }

    /**
     * The builder is mutated in place and the log shows everything it holds so far, not only the
     * new text.
     */
    public static void appendAndLog(StringBuilder sb, String text, in.mellavo.admon.util.Logger logger, String tag) {
        sb.append(text);
        logger.d(tag, sb.toString());
    }

    public static void logThrowable(String prefix, String tag, Throwable throwable) {
        // The tag comes second here, the reverse of o0_2.b's parameter order.
        o0_2.b(tag, prefix + throwable);
    }

    /**
     * Appends the boolean as "true" or "false", then the char: true and ',' give "true,". The
     * builder keeps these additions.
     */
    public static String appendBoolAndChar(StringBuilder sb, boolean b, char c) {
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /**
     * A throwable with no message appends the text "null". The builder keeps the appended message
     * after the call.
     */
    public static void appendErrorAndLog(Throwable throwable, StringBuilder sb, String tag) {
        sb.append(throwable.getMessage());
        o0_2.a(tag, sb.toString());
    }

    public static void logIntWarning(int value, String message, String tag) {
        p_2.w(tag, message + value);
    }

    public static void logErrorConcatenated(String message, String value, in.mellavo.admon.util.Logger logger, String tag) {
        logger.e(tag, message + value);
    }

    // Computes value squared modulo modulus; unless bits is 1, the value is split
    // into 32-bit halves so the unsigned product does not overflow.
    public static long squareModulo(int bits, long value, long modulus) {
        // With bits equal to 1, the plain signed product is used, which is only correct while
        // value * value fits in a long.
        if (bits != 1) {
            long high = value >>> 32;
            long low = value & 0xFFFFFFFFL;
            // Writing value as high*2^32 + low, this step and the next build (high^2*2^64 +
            // 2*high*low*2^32) mod modulus by shifting twice.
            long highSquareMod = shiftModulo(high * high, modulus);
            long crossProd = high * low * 2;
            // A negative cross product means its top bit is set as an unsigned number, so it is
            // reduced before being added.
            if (crossProd < 0) crossProd = Long.remainderUnsigned(crossProd, modulus);
            long crossMod = shiftModulo(highSquareMod + crossProd, modulus);
            long lowSquareMod = Long.remainderUnsigned(low * low, modulus);
            long result = crossMod + lowSquareMod;
            // Both parts are below modulus, so their sum is reduced by at most one subtraction.
            // The comparison avoids computing a sum that could overflow.
            if (crossMod >= modulus - lowSquareMod) result -= modulus;
            return result;
        } else return value * value % modulus;
    }

    public static void logConcatenated(String message, String value, in.mellavo.admon.util.Logger logger, String tag) {
        logger.d(tag, message + value);
    }

    /**
     * "a" (hash 97) with result 1 and multiplier 31 gives (97 + 1) * 31 = 3038. Int overflow wraps
     * silently.
     */
    public static int hashCombine(int result, int multiplier, String value) {
        return (value.hashCode() + result) * multiplier;
    }

    /**
     * The callback receives the throwable's message before the new builder is created from
     * initialMessage.
     */
    public static StringBuilder reportErrorAndCreateBuilder(Throwable throwable, a_2 callback, Object data, String initialMessage) {
        callback.a(data, throwable.getMessage());
        return new StringBuilder(initialMessage);
    }

    public static void appendExceptionAndLog(Exception exception, StringBuilder builder, String tag) {
        builder.append(exception.getMessage());
        o0_2.b(tag, builder.toString());
    }

    /**
     * The throwable is wrapped in an ErrorResult and emitted, not rethrown.
     */
    public static void emitError(FlowCollector collector, Throwable throwable) {
        collector.emit(new ErrorResult<>(throwable));
    }

    public static void reportException(in.mellavo.admon.AdmonMediation.Companion companion, Exception exception) {
        companion.getInstance().getAdmonConfig().logException(exception);
    }
}
