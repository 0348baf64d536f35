/*
 * Static helpers, each a thin wrapper that either builds a string and logs it, reads a value from
 * the AdmonMediation singleton, or makes one or two calls on a platform or Kotlin object. The
 * AdmonMediation readers all go through companion.getInstance(), so that instance must be
 * available when they are called. No state is kept between calls.
 */
package in.mellavo.admon.adSources.prebid;

import android.app.Notification;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;


import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.feature.historicalClient.HistoricalClient;
import in.mellavo.admon.util.Logger;

import android.util.Log;
import io.oblatec.internal.q0.p_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker;
import kotlin.sequences.Sequence;

import org.prebid.mobile.LogUtil;

import velvinix.Util;

public abstract class PrebidUtils {
    /**
     * Logs the prefix followed by the list's toString at debug level through the given Logger; for
     * example, "ids=" and [a, b] give "ids=[a, b]".
     */
    public static final void logDebugList(String prefix, List list, Logger logger, String tag) {
        logger.d(tag, new StringBuilder(prefix).append(list).toString());
    }

    /**
     * Writes firstSeparator, firstList, secondSeparator and secondList onto sb in that order with
     * no added spacing, with lists in their toString form.
     */
    public static final void appendAll(StringBuilder sb, String firstSeparator, List firstList, String secondSeparator, List secondList) {
        sb.append(firstSeparator).append(firstList).append(secondSeparator).append(secondList);
    }

    /**
     * Reads the payer flag from the application data held by the current AdmonMediation instance.
     */
    public static final boolean isPayer(AdmonMediation.Companion companion) {
        return companion.getInstance().getApplicationData().getPayerStatus();
    }

    /**
     * Unlike logWarnConcat, the joined text is passed to p_2.w rather than android.util.Log.
     */
    public static final void logWarnMessage(String prefix, String message, String tag) {
        p_2.w(tag, new StringBuilder(prefix).append(message).toString());
    }

    /**
     * Reads the calendar day from the instance's application data; getCalendarDay delegates here.
     */
    public static final int calendarDay(AdmonMediation.Companion companion) {
        return companion.getInstance().getApplicationData().getCalendarDay();
    }

    /**
     * The result is the total length of the sequence; for example, "abc" gives 3.
     */
    public static final int charCount(CharSequence charSequence, Function1 function1) {
        return charSequence.length();
    }


    /**
     * Adds amount to the inclusive end, so 0..9 with 5 gives 14; int addition wraps silently if
     * the sum exceeds Integer.MAX_VALUE.
     */
    public static final int addToRangeEnd(IntRange intRange, int amount) {
        return intRange.getEndInclusive().intValue() + amount;
    }

    /**
     * Stamps the builder with the current time in epoch milliseconds from Calendar and sets
     * whether that time is displayed, returning the same builder for chaining.
     */
    public static final Notification.Builder withCurrentTimeAndShow(Notification.Builder builder, boolean showWhen) {
        return builder.setWhen(Calendar.getInstance().getTime().getTime()).setShowWhen(showWhen);
    }

    /**
     * The bitmap is set before build() runs, so it appears in the built notification only if
     * remoteViews is bigContentView or is otherwise already attached to the builder.
     */
    public static final Notification buildNotificationWithBitmap(RemoteViews remoteViews, int viewId, Bitmap bitmap, Notification.Builder builder, RemoteViews bigContentView) {
        remoteViews.setImageViewBitmap(viewId, bitmap);
        builder.setCustomBigContentView(bigContentView);
        return builder.build();
    }

    public static final Bitmap bitmapFromViews(ImageView imageView, Bitmap bitmap, View view, boolean drawingCacheEnabled, View capturedView) {
        // The image and the cache flag are set before capture, so the bitmap taken from capturedView
        // reflects them when capturedView shows imageView.
        imageView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        return Util.getBitmapFromView(capturedView);
    }


    /**
     * Alias of calendarDay.
     */
    public static final int getCalendarDay(AdmonMediation.Companion companion) {
        return calendarDay(companion);
    }

    /**
     * Alias of historicalClient.
     */
    public static final HistoricalClient getHistoricalClient(AdmonMediation.Companion companion) {
        return historicalClient(companion);
    }

    /**
     * Fetches the HistoricalClient from the feature controller of the current AdmonMediation
     * instance.
     */
    public static final HistoricalClient historicalClient(AdmonMediation.Companion companion) {
        return companion.getInstance().getFeatureController().getHistoricalClient();
    }

    /**
     * Boxes the character at index, passes it to function1 and returns that result unchanged; an
     * index outside 0..length-1 throws from charAt.
     */
    public static final Object mapCharAt(CharSequence charSequence, int index, Function1 function1) {
        return function1.invoke(Character.valueOf(charSequence.charAt(index)));
    }





    /**
     * Looks up key in the runtime section of the Admon config of the current instance.
     */
    public static final String getRuntimeConfig(AdmonMediation.Companion companion, String key) {
        return companion.getInstance().getAdmonConfig().getRuntime(key);
    }

    /**
     * Returns the builder's whole contents, including anything it held before: sb "a", text "bc"
     * and c ';' return "abc;", and sb keeps the appended text.
     */
    public static final String appendStringAndChar(StringBuilder sb, String text, char c) {
        sb.append(text).append(c);
        return sb.toString();
    }

    /**
     * Same pattern with a list's toString: sb "x", list [1, 2] and c ')' return "x[1, 2])".
     */
    public static final String appendListAndChar(StringBuilder sb, List list, char c) {
        sb.append(list).append(c);
        return sb.toString();
    }

    /**
     * Returns a new builder holding prefix, the marker's toString and suffix, still open for
     * further appends.
     */
    public static final StringBuilder buildTypeString(String prefix, SimpleTypeMarker simpleTypeMarker, String suffix) {
        return new StringBuilder(prefix).append(simpleTypeMarker).append(suffix);
    }

    /**
     * Replaces any value already mapped to key with a fresh empty list and returns that same
     * instance, so the caller fills the list held in the map.
     */
    public static final ArrayList putNewList(LinkedHashMap linkedHashMap, Object key) {
        ArrayList arrayList = new ArrayList();
        linkedHashMap.put(key, arrayList);
        return arrayList;
    }

    public static final Iterator iteratorOf(Iterable iterable, Function1 function1) {
        return iterable.iterator();
    }

    public static final Iterator sequenceIterator(Sequence sequence, Function1 function1) {
        return sequence.iterator();
    }

    /**
     * Builds the name one segment deeper, for example "b" under a.x gives a.x.b.
     */
    public static final FqName childFqName(String childName, FqName fqName) {
        return fqName.child(Name.identifier(childName));
    }

    /**
     * Logs prefix followed by the decimal value as a warning; for example, "count=" and 7 give
     * "count=7".
     */
    public static final void logWarnInt(int value, String prefix, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * A non-null argument is closed through close(), and any exception from close propagates; null
     * matches none of the instanceof tests and ends in the IllegalArgumentException.
     */
    public static final void closeQuietly(AutoCloseable autoCloseable) throws Exception {
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
            return;
        }
        if (autoCloseable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) autoCloseable;
            // The shared common pool is left running.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean isTerminated = executorService.isTerminated();
                if (!isTerminated) {
                    executorService.shutdown();
                    int interrupted = 0;
                    // Waits in one-day slices until terminated. The first interrupt switches to
                    // shutdownNow, and later interrupts are absorbed while waiting continues.
                    while (!isTerminated) {
                        try {
                            isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (interrupted == 0) {
                                executorService.shutdownNow();
                                interrupted = 1;
                            }
                        }
                    }
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // the caller can still see it.
                    if (interrupted != 0) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
            return;
        }
        throw new IllegalArgumentException("Unsupported type: " + autoCloseable);
    }

    /**
     * Appends the exception's full stack trace text to whatever sb already holds and logs the
     * combined text as one error entry under tag through Prebid's LogUtil; sb keeps the appended
     * trace.
     */
    public static final void logStackTrace(Exception exc, StringBuilder sb, String tag) {
        sb.append(Log.getStackTraceString(exc));
        LogUtil.error(tag, sb.toString());
    }

    /**
     * Same joining as logWarnMessage, but sent straight to android.util.Log.w.
     */
    public static final void logWarnConcat(String prefix, String message, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(message).toString());
    }
}
