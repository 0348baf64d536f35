package network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestConfigSerializer {
    /**
     * All four keys are required; a missing or mistyped one throws JSONException. Each header
     * value is read as a string.
     */
    public static final RequestConfig parse(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        boolean z = jSONObject.getBoolean("followRedirect");
        int i = jSONObject.getInt("readTimeout");
        int i2 = jSONObject.getInt("connectionTimeout");
        JSONObject jSONObject2 = jSONObject.getJSONObject("headers");
        HashMap hashMap = new HashMap();
        Iterator<String> keys = jSONObject2.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            String string = jSONObject2.getString(next);
            hashMap.put(next, string);
        }
        return new RequestConfig(z, i, i2, hashMap);
    }

    public static final void writeHeaders(JSONObject jSONObject, Map map) throws JSONException {
        JSONObject jSONObject2 = new JSONObject();
        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            String str = (String) entry.getKey();
            // A null header key is written under the empty string.
            if (str == null) {
                str = "";
            }
            // Each header value must be an Iterable, otherwise this cast throws
            // ClassCastException.
            jSONObject2.put(str, CollectionsKt.joinToString((Iterable) entry.getValue(), ", ", "", "", -1, "...", null));
        }
        jSONObject.put("headers", jSONObject2);
    }
}
