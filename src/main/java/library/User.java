/*
 * Holds the player profile read from playerInfo.dat and derives the ids used by tracking. get
 * lazily creates the single instance and reloads the file on every call, and setContext must come
 * first. The fallbacks chain: getSyncId falls back to getPsId, and getGpsid to getTrackingId.
 * getTrackingId in turn falls back to the "trackingId" shared pref, or to a freshly generated id
 * that it saves there.
 */
package library;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.PSUtil;

import org.json.JSONObject;

import velvinix.Util;

public class User {

    private static User user;
    private String refId;
    private String syncId;
    private String xpromoId;
    private String name;
    private String email;
    private String gender;
    private String fbid;
    private String curDevice;
    private String deviceId;
    private String deviceHash;
    private String infoHash;
    private String created;
    private String gameUserInfoHash;
    private String xpromoHash;
    private String trackingId;
    private String gpsid;
    private String trackingRefId;
    private static Context context;

    /**
     * Every field starts as "", so getters and the isEmpty checks do not see null before a load.
     */
    private User() {
        refId = "";
        syncId = "";
        xpromoId = "";
        name="";
        email="";
        gender="";
        fbid="";
        curDevice="";
        deviceHash="";
        infoHash="";
        created="";
        gameUserInfoHash="";
        xpromoHash="";
        deviceId="";
        trackingId = "";
        gpsid = "";
        trackingRefId = "";
    }
    /**
     * Returns true for an empty file without touching the fields. A missing key throws midway, so
     * fields read before it keep their new values and the rest keep their old ones. It then
     * returns false, which get and getPsId ignore.
     */
    private boolean load(){
        try {
            String data = Util.ReadFileContents(context, "playerInfo.dat", false);

            if (data.equals("")){
                Log.d("WORDROLL", "no data in user file");
                return true;
            }

            JSONObject userJsonObject = new JSONObject(data);
            JSONObject scriptsData = userJsonObject.getJSONObject("scriptsData");

            JSONObject userObj;
            // The profile may sit under "User" or "UserWrapper"; "User" is preferred when both
            // exist.
            if(scriptsData.has("User")) {
                userObj = scriptsData.getJSONObject("User");
            }
            else {
               userObj = scriptsData.getJSONObject("UserWrapper");
            }
            refId = userObj.getString("refId");
            name = userObj.getString("name");
            email = userObj.getString("email");
            gender = userObj.getString("gender");
            fbid = userObj.getString("fbId");
            deviceId = userObj.getString("deviceId");
            infoHash = userObj.getString("infoHash");
            created = userObj.getString("created");
            gameUserInfoHash = userObj.getString("gi");
            xpromoHash = userObj.getString("xh");
            trackingRefId = userObj.getString("trackingRefId");
            syncId = userObj.getString("syncId");
            xpromoId = userObj.getString("xpromoId");
            gpsid = userObj.getString("gpsid");
            deviceHash = userObj.getString("deviceHash");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("WORDROLL", "No data for user yet.");
            return false;
        }
    }

    /**
     * Both bounds stay below the powers of 62 named beside them, so the parts have at most five
     * and four base-62 digits. They are joined by "-" and saved to the shared pref, so later
     * lookups reuse the same id.
     */
    private void generateTrackingRefId() {
        trackingRefId="";
        int randomNum = PSUtil.getRandomIntInRange(0, 916132831); //These are 2 random pick ups of 62^5 & 62^4
        int rand2 = PSUtil.getRandomIntInRange(0, 14776335);
        trackingRefId = Util.toBase62(randomNum)+"-"+ Util.toBase62(rand2);
        Util.SetSharedPrefs("trackingId", trackingRefId);

    }

    /**
     * A failed load is ignored and the previous values are returned. Throws without a
     * context.
     */
    public static User get() throws Exception {
        if (context != null)  {
            if (user == null) {
                user = new User();
            }
            user.load();
            return user;
        }
        else {
            throw new Exception("User context must be initialized before asking for user object.");
        }
    }

    /**
     * For syncId "abc" and count 3 this gives "abc_3_" followed by the current timestamp.
     * "unknown" is used when User.get has never run.
     */
    public static String getPurchaseToken(int rItemsCount) {
        String refId = "unknown";
        if (null != user) {
            refId = user.getSyncId();
        }
        String output = ""+refId + "_" + rItemsCount + "_" + Util.getCurrentTimestamp();
        return output;
    }

    public static void setContext(Context c) {
        context = c;
    }

    // Getters

    public String getCreated() {
        return created;
    }

    public String getCurDevice() {
        return curDevice;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public String getEmail() {
        return email;
    }

    public String getFbid() {
        return fbid;
    }

    public String getGameUserInfoHash() {
        return gameUserInfoHash;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Goes through the static instance; an empty gpsid falls back to the tracking id.
     */
    public String getGpsid() {
        if (!gpsid.isEmpty())
            return gpsid;
        else
            return user.getTrackingId();
    }

    public String getInfoHash() {
        return infoHash;
    }

    public String getName() {
        return name;
    }

    public String getPsId() {
        // An empty refId triggers a file reload on each call until one is read.
        if(refId == null || refId.isEmpty()){
            load();
        }
        return refId;
    }

    public String getRefId() {
        return getSyncId();
    }
    public String getSyncId() {
        // Calls through the static instance, so get must have run. An empty syncId falls back to
        // the psId.
        String psId = user.getPsId();
        if (syncId.isEmpty() || syncId == null)
            return psId;
        else
            return syncId;
    }
    public String getTrackingId() {
        // A new id is generated only when both this field and the "trackingId" pref are empty. If
        // the pref has a value but the field is empty, the stored pref value is used.
        if (trackingRefId == null || trackingRefId.isEmpty())
        {
            String oldtrackingId = Util.GetSharedPrefs("trackingId");
            if (oldtrackingId.isEmpty())
            {
                generateTrackingRefId();
            }
            else
            {
                trackingRefId = oldtrackingId;
            }
        }
        return trackingRefId;

    }

}
