/*
 * Static shorthands that share no state and can be called in any order. They build strings and
 * StringBuilders in fixed argument orders, and one- or two-entry HashMaps and Bundles. They also
 * read nested JSON objects back as text and check or convert values against a Kotlin property's
 * erased return type. Most return what they build; A, B, w and x instead change the builder or
 * list they are given.
 */
package androidx.versionedparcelable;

import android.os.Bundle;
import android.widget.RelativeLayout;


import ignite.client.JsonValueConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kotlin.collections.ArraysKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KProperty1;
import kotlin.reflect.jvm.KTypesJvm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.LogUtil;

public abstract class a_2 {
    /**
     * Appends in argument order, alternating int and string and starting with the int.
     */
    public static void A(StringBuilder sb, int first, String second, int third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }

    public static void B(StringBuilder sb, String first, int second, String third, int fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }

    /**
     * True when cls can be assigned to the Java class of the property's erased return type; a
     * Number property with cls Integer gives true, the reverse gives false.
     */
    public static boolean C(KProperty1 property, Class cls) {
        return JvmClassMappingKt.getJavaClass(KTypesJvm.getJvmErasure(property.getReturnType())).isAssignableFrom(cls);
    }

    /**
     * Current wall-clock time in milliseconds since the epoch.
     */
    public static long a() {
        return new Date().getTime();
    }

    public static Bundle b(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static RelativeLayout.LayoutParams c(int width, int height, int verb) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(verb);
        return layoutParams;
    }

    /**
     * Returns the first actual type argument, e.g. String for Map<String, Integer>; ArraysKt.first
     * throws NoSuchElementException on an empty array.
     */
    public static Object e(ParameterizedType parameterizedType) {
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        // Forces a NullPointerException here if the array is null.
        actualTypeArguments.getClass();
        return ArraysKt.first(actualTypeArguments);
    }

    /**
     * Converts json into an instance of the property's erased return class through
     * JsonValueConverter.
     */
    public static Object f(KProperty1 property, String json) throws JSONException {
        return JsonValueConverter.fromJson(json, KTypesJvm.getJvmErasure(property.getReturnType()));
    }

    public static String g(int value, String suffix) {
        return value + suffix;
    }

    /**
     * capacity only presizes the builder; the text is always first followed by second.
     */
    public static String h(int capacity, String first, String second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    /**
     * The int goes last: (7, "a", "b", "c") gives "abc7".
     */
    public static String i(int last, String first, String second, String third) {
        return first + second + third + last;
    }

    public static String j(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString();
    }

    /**
     * Uses the exception's toString, so its class name appears along with any message; a null
     * prefix becomes "null".
     */
    public static String k(Exception exception, String prefix) {
        return prefix + exception;
    }

    public static String l(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /**
     * Throws JSONException if the index is out of range or the element there is not an object.
     */
    public static String m(JSONArray array, int index) throws JSONException {
        return array.getJSONObject(index).toString();
    }

    public static String n(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key).toString();
    }

    /**
     * Same order as j but returns the builder, so the caller can keep appending.
     */
    public static StringBuilder o(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder p(String first, int second, String third, String fourth, String fifth) {
        // Unlike append, the StringBuilder(String) constructor throws NullPointerException on a
        // null first.
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * A null argument is appended as the text "null".
     */
    public static StringBuilder q(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static HashMap r(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * If key1 equals key2, value2 replaces value1 and the map holds one entry.
     */
    public static HashMap s(String key1, String value1, String key2, String value2) {
        HashMap map = new HashMap();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    /**
     * Converts json to an instance of the Kotlin class of cls and adds it to list, which must
     * accept additions.
     */
    public static void w(Class cls, String json, java.util.List list) throws JSONException {
        list.add(JsonValueConverter.fromJson(json, JvmClassMappingKt.getKotlinClass(cls)));
    }

    /**
     * Completes the caller's partly built message with the exception's message, then logs the
     * whole text under tag; a null message appends "null".
     */
    public static void x(Exception exception, StringBuilder sb, String tag) {
        sb.append(exception.getMessage());
        LogUtil.error(tag, sb.toString());
    }

    /**
     * Each getClass call only throws NullPointerException when that argument is null; nothing else
     * happens.
     */
    public static void z(String first, String second, String third) {
        first.getClass();
        second.getClass();
        third.getClass();
    }
}
