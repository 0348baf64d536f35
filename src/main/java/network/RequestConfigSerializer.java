/*
 * Converts request settings to and from org.json. parse builds a RequestConfig from a JSON string.
 * writeHeaders adds a "headers" object to a given JSON object and joins each header's list of
 * values into one string.
 */
package network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestConfigSerializer {
    public static final RequestConfig parse(String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        // All four keys are required; the typed getters throw JSONException when a key is missing
        // or cannot be converted.
        boolean followRedirect = config.getBoolean("followRedirect");
        int readTimeout = config.getInt("readTimeout");
        int connectionTimeout = config.getInt("connectionTimeout");
        JSONObject headersJson = config.getJSONObject("headers");
        HashMap headers = new HashMap();
        Iterator<String> names = headersJson.keys();
        while (names.hasNext()) {
            String name = names.next();
            // Header values must be JSON strings, otherwise getString throws.
            headers.put(name, headersJson.getString(name));
        }
        return new RequestConfig(followRedirect, readTimeout, connectionTimeout, headers);
    }

    public static final void writeHeaders(JSONObject json, Map headers) throws JSONException {
        JSONObject headersJson = new JSONObject();
        for (Object item : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String name = (String) entry.getKey();
            // A null header name is stored under an empty-string key, because JSONObject.put
            // rejects null keys.
            if (name == null) {
                name = "";
            }
            // Each value must be an Iterable: for example ["gzip", "br"] becomes "gzip, br", and a
            // limit of -1 means nothing is truncated.
            headersJson.put(name, CollectionsKt.joinToString((Iterable) entry.getValue(), ", ", "", "", -1, "...", null));
        }
        json.put("headers", headersJson);
    }
}
