/*
 * Holds an optional position, location type and country, and serializes them into a JSON object
 * for an OpenRTB bid request.
 */
package org.prebid.mobile.rendering.models.openrtb.bidRequests.geo;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.BaseBid;

public class Geo extends BaseBid {

    public Float latitude = null;

    public Float longitude = null;

    public Integer geoType = null;

    public String country = null;

    public Geo() {

    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("lat", latitude);
        json.putOpt("lon", longitude);
        json.putOpt("type", geoType);
        // putOpt adds a key only when its value is non-null, so these literal-null keys never
        // appear and unset fields are left out; an all-null Geo yields {}.
        json.putOpt("accuracy", null);
        json.putOpt("lastfix", null);
        json.putOpt("country", country);
        json.putOpt("region", null);
        json.putOpt("regionfips104", null);
        json.putOpt("metro", null);
        json.putOpt("city", null);
        json.putOpt("zip", null);
        json.putOpt("utcoffset", null);
        return json;
    }
}
