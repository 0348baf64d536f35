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

/**
 * Stateless static helpers for string building, JSON access and small maps.
 */
public abstract class a_2 {
    public static void A(StringBuilder sb, int i, String str, int i2, String str2) {
        sb.append(i);
        sb.append(str);
        sb.append(i2);
        sb.append(str2);
    }

    public static void B(StringBuilder sb, String str, int i, String str2, int i2) {
        sb.append(str);
        sb.append(i);
        sb.append(str2);
        sb.append(i2);
    }

    public static boolean C(KProperty1 kProperty1, Class cls) {
        // True when cls is the erased return type of the property or a subtype of it.
        return JvmClassMappingKt.getJavaClass(KTypesJvm.getJvmErasure(kProperty1.getReturnType())).isAssignableFrom(cls);
    }

    public static long a() {
        // Wall-clock milliseconds since the epoch. The value can jump if the device clock changes.
        return new Date().getTime();
    }

    public static Bundle b(String str, String str2) {
        Bundle bundle = new Bundle();
        bundle.putString(str, str2);
        return bundle;
    }

    public static RelativeLayout.LayoutParams c(int i, int i2, int i3) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i2);
        layoutParams.addRule(i3);
        return layoutParams;
    }

    public static Object e(ParameterizedType parameterizedType) {
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        // getClass() is a null check. An empty array makes first throw NoSuchElementException.
        actualTypeArguments.getClass();
        return ArraysKt.first(actualTypeArguments);
    }

    public static Object f(KProperty1 kProperty1, String str) throws JSONException {
        return JsonValueConverter.fromJson(str, KTypesJvm.getJvmErasure(kProperty1.getReturnType()));
    }

    public static String g(int i, String str) {
        // The int comes first, e.g. (3, "px") gives "3px".
        return i + str;
    }

    public static String h(int capacity, String str, String str2) {
        // Capacity only presizes the builder and does not change the result. A negative capacity
        // throws NegativeArraySizeException.
        return new StringBuilder(capacity).append(str).append(str2).toString();
    }

    public static String i(int i, String str, String str2, String str3) {
        // The int comes last, e.g. (7, "a", "b", "c") gives "abc7".
        return str + str2 + str3 + i;
    }

    public static String j(int capacity, String str, String str2, String str3, String str4) {
        return new StringBuilder(capacity).append(str).append(str2).append(str3).append(str4).toString();
    }

    public static String k(Exception exc, String str) {
        return str + exc;
    }

    public static String l(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    public static String m(JSONArray jSONArray, int i) throws JSONException {
        // Throws JSONException when the index is out of range or the element is not an object.
        return jSONArray.getJSONObject(i).toString();
    }

    public static String n(JSONObject jSONObject, String str) throws JSONException {
        // Throws JSONException when the key is missing or its value is not an object.
        return jSONObject.getJSONObject(str).toString();
    }

    public static StringBuilder o(int capacity, String str, String str2, String str3, String str4) {
        return new StringBuilder(capacity).append(str).append(str2).append(str3).append(str4);
    }

    public static StringBuilder p(String str, int i, String str2, String str3, String str4) {
        // Unlike append, the StringBuilder(String) constructor throws NullPointerException on a
        // null str.
        return new StringBuilder(str).append(i).append(str2).append(str3).append(str4);
    }

    public static StringBuilder q(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder().append(str).append(str2).append(str3).append(str4).append(str5);
    }

    public static HashMap r(String str, String str2) {
        HashMap map = new HashMap();
        map.put(str, str2);
        return map;
    }

    public static HashMap s(String str, String str2, String str3, String str4) {
        HashMap map = new HashMap();
        map.put(str, str2);
        map.put(str3, str4);
        return map;
    }

    public static void w(Class cls, String str, java.util.List arrayList) throws JSONException {
        // If parsing throws, nothing is added to the list.
        arrayList.add(JsonValueConverter.fromJson(str, JvmClassMappingKt.getKotlinClass(cls)));
    }

    public static void x(Exception exc, StringBuilder sb, String str) {
        // Writes into the caller's builder. A null message is appended as "null".
        sb.append(exc.getMessage());
        LogUtil.error(str, sb.toString());
    }

    public static void z(String str, String str2, String str3) {
        // Each getClass() is a null check: the first null argument throws NullPointerException,
        // and the method does nothing else.
        str.getClass();
        str2.getClass();
        str3.getClass();
    }
}
