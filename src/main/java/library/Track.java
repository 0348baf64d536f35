/*
 * Builds tracking events and sends them to the tracking endpoint through a Controller, keeping the
 * ones that cannot go out. trackCounterImmediate sanitizes the fields into a colon-separated
 * record ending in "^". With network it sends the record at once; otherwise StoreTracking appends
 * it to the in-memory list and to trackdroid.dat. setContext creates the singleton, whose load
 * pulls the file into memory, and SyncPendingImmediateTracking then sends all stored records
 * together and removes them. Events raised before a tracking id exists wait in
 * pendingLaunchTracking until ClearExistingTrackings replays them.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import in.mellavo.Constants;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import velvinix.Util;

public class Track {

	public static final String TRACKID = "trackId";
	public static final String DATA = "data";

    static final String controller = "track";
    static final String action = "sync";
    /**
     * Records not yet sent, kept in step with trackdroid.dat by StoreTracking, load and
     * SyncPendingImmediateTracking.
     */
    private static CopyOnWriteArrayList<String> trackingData = new CopyOnWriteArrayList<String>();

    public static Track track;
    private long lastSync;
    public static User user;

    public static Controller trackController;

    private int versionCode;
    private int origin;
    public static Context context;
    private static boolean attemptImmediateSync;
    private static int trackingIndex = 0;
    /**
     * Each entry holds nine sanitized values in trackCounterImmediate's argument order, with the
     * timestamp in the last slot.
     */
    static ArrayList<ArrayList<String>> pendingLaunchTracking = new ArrayList<ArrayList<String>>();
    
    /**
     * The user and controller are looked up here. If User.get throws, trackController stays null
     * and trackCounterImmediate creates it later.
     */
    private Track() {
        lastSync = 0;
        versionCode = 0;
        origin = 0;

        try {
            user = User.get();
            trackController = new Controller("https://track.example/tracking/rest", context);
        } catch (Exception e) {
            Log.i("WORDROLL", "No tracking data yet");
            Util.LogException(e);
        }
    }
    public static void ClearExistingTrackings() {
        Log.d("WORDROLL","Call for clearing existing trackings");

        // Replayed values were already sanitized, and sanitizing again leaves them unchanged,
        // because the output contains only allowed characters and "-".
        for(ArrayList<String> o:pendingLaunchTracking)
        {
            trackCounterImmediate(o.get(0),o.get(1),o.get(2),o.get(3),o.get(4),o.get(5),o.get(6),o.get(7),o.get(8));
        }
        pendingLaunchTracking.clear();
    }

	/**
	 * Returns the device's offset from UTC in seconds by rendering the same instant in both zones.
	 * A device at UTC+05:30 gives 19800; one at UTC-04:00 gives -14400.
	 */
	public static long GetLocalAndUTCTimestampDiff() {
        Instant instant = Instant.now();
        LocalDateTime now = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
        LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
        return Duration.between(localDateTime, now).getSeconds();

    }

    /**
     * Reads the stored campaign values, which are empty when absent, and sends an "install" event
     * with referendId "0". The context must be set first.
     */
    public static void FireInstallTracking(String installEventOrigin){
        SharedPreferences settings = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
        String utm_source = settings.getString("utm_source", "");
        String utm_medium =  settings.getString("utm_medium", "");
        String utm_term = settings.getString("utm_term", "");
        String utm_content = settings.getString("utm_content", "");
        String utm_campaign =  settings.getString("utm_campaign", "");
        trackCounterImmediate("install",utm_source,utm_medium,utm_term,utm_content,utm_campaign,installEventOrigin,"0","");
    }

    /**
     * Synchronized on the class, matching the block in SyncPendingImmediateTracking, so a record
     * cannot be appended while that block rewrites the file.
     */
    private static synchronized void StoreTracking(String trackingData)
    {
        Track.trackingData.add(trackingData);
        Util.WriteToFile(context, trackingData, "trackdroid.dat", true);
    }

	public static boolean attemptSync() {
        return attemptImmediateSync;
    }

    /**
     * The instance is created and loaded only once. Throws without a context.
     */
    public static Track get() throws Exception {
        if (context != null)  {
            if (track == null) {
                track = new Track();
                track.load();
            }
            return track;
        }
        else {
            throw new Exception("Tracking context needs to be set before getting "
                    + "tracking object.");
        }
    }

    /**
     * Pre-increments and then wraps, so it yields 1 through 9999 and then 0.
     */
    private static int getNextTrackingIndex()
	{
		trackingIndex = (++trackingIndex) % 10000;
		return trackingIndex;
    }
    
    /**
     * Called only on first creation from get. Each newline-separated token of trackdroid.dat
     * becomes one pending record, and a read failure is only logged.
     */
    private void load() {

        try{
            String trackingDataArr = Util.ReadFileContents(context, "trackdroid.dat", false);
            StringTokenizer st = new StringTokenizer(trackingDataArr, "\n");
            while (st.hasMoreTokens()) {
                trackingData.add(st.nextToken());
            }
        }
        catch(Exception e)
        {
            Util.LogException(e);
        }


    }

    /**
     * Only logs whether the action matched "sync"; data and processVal change nothing.
     */
    public static void respHandler(String action,JSONObject data,boolean processVal){
        if(action.equals(Track.action)) {
            Log.d("WORDROLL","track sync succesfull");
        }
        else
        {
            Log.i("WORDROLL","Unknown action received from server." + "Action:" + action + ";Data:" + data);
        }
    }
    private static String sanitizeTrackingFields(String field) {
        if (field == null || field.isEmpty()) {
            field = "";
        }
        // Anything outside letters, digits, "_" and "." becomes "-", so "a b:c" turns into
        // "a-b-c". This keeps ":" and "^" from breaking the record format, and null or empty input
        // gives "".
        String sanitizedField = field.replaceAll("[^a-zA-Z0-9_.]", "-");
        return sanitizedField;
    }
    private static void setAttemptSync(boolean attemptSync) {
        attemptImmediateSync = attemptSync;
    }

    public static void setContext(Context c) {
        context = c;
        try {
            // Setting the context also triggers the first get, which loads the stored records and
            // tries to send them straight away.
            Track.get().SyncPendingImmediateTracking();
        }
        catch (Exception e)
        {
            Util.LogException(e);
        }
    }
    public static void trackCounterImmediate(String event, String utm_source, String utm_medium, String utm_term, String utm_content, String utm_campaign, String origin, String referendId, String gpsRef)
    {
        try {
            HashMap<String, String> data = new HashMap<String, String>();
            JSONObject infoObj = new JSONObject();
            infoObj.put("c", controller);
            infoObj.put("a", action);

            user = User.get();
            JSONObject trackEntry = new JSONObject();

            String rid = user.getTrackingId() + "";
            String timestamp = String.valueOf(Util.getCurrentTimestampMs());

            //sanitising user entered values if at all
            event = sanitizeTrackingFields(event);
            utm_source = sanitizeTrackingFields(utm_source);
            utm_medium = sanitizeTrackingFields(utm_medium);
            utm_term = sanitizeTrackingFields(utm_term);
            utm_content = sanitizeTrackingFields(utm_content);
            utm_campaign = sanitizeTrackingFields(utm_campaign);
            origin = sanitizeTrackingFields(origin);
            referendId = sanitizeTrackingFields(referendId);
            timestamp = sanitizeTrackingFields(timestamp);
            // Without a tracking id, events other than "pii_first_launch" are parked for
            // ClearExistingTrackings. "pii_first_launch" goes out under the placeholder id
            // instead.
            if ("".equals(rid) && !event.equals("pii_first_launch")) {
                Log.e("WORDROLL","no rid has been assigned");
                ArrayList<String> logEvent = new ArrayList<String>();
                logEvent.add(event);
                logEvent.add(utm_source);
                logEvent.add(utm_medium);
                logEvent.add(utm_term);
                logEvent.add(utm_content);
                logEvent.add(utm_campaign);
                logEvent.add(origin);
                logEvent.add(referendId);
                logEvent.add(timestamp);
                pendingLaunchTracking.add(logEvent);
                Log.e("WORDROLL","Not sending tracking, no refid assigned currently");
                return;
            }
            else if("".equals(rid))
            {
                rid = "wb_refid";
            }
            Log.d("WORDROLL","User refid = "+rid);
            // Fields are joined by ":" and closed by "^". SyncPendingImmediateTracking relies on
            // that trailing "^" to separate concatenated records.
            String trackingStr = rid + ":" + event + ":" + utm_source + ":" + utm_medium + ":" + utm_term + ":" + utm_content
                    + ":" + utm_campaign + ":" + origin + ":" + Util.GetVersionCode() + ":" + Util.getCurrentTimestamp() + ":" + timestamp + ":" + referendId + ":^";

            trackEntry.put("tid", "1");
            trackEntry.put("gid", Constants.GAME_ID + "");
            trackEntry.put("cli", 0 + "");
            trackEntry.put("ori", 1 + "");
            trackEntry.put("rid", rid);
            trackEntry.put("gps", user.getPsId());
            trackEntry.put("sync_id", user.getSyncId());
            trackEntry.put("tr", trackingStr);
            trackEntry.put("cc_tz",GetLocalAndUTCTimestampDiff()+"");
            infoObj.put("d", trackEntry);
            data.put(DATA, infoObj.toString());
            if (trackController==null) {
                //adding the ability to create an instance if needed if context is set later on.
                trackController = new Controller("https://track.example/tracking/rest", context);
            }
            // Offline, only the record string is kept, not the JSON envelope;
            // SyncPendingImmediateTracking rebuilds the envelope at sync time.
            if(Util.IsNetworkAvailable()) {
                trackController.sendHttpRequest(controller, action, data, false, "");
            }
            else
            {
                StoreTracking(trackingStr);
            }


        } catch (Exception e) {
            Util.LogException(e);
            e.printStackTrace();
        }

    }


    /**
     * All stored records are sent as a single "tr" value, then cleared. They are joined with no separator and
     * rely on each record's trailing "^". Needs user and trackController; exceptions are only
     * logged.
     */
    public void SyncPendingImmediateTracking() {
        if (!Track.trackingData.isEmpty() && Util.IsNetworkAvailable()) {
            try {

                HashMap<String, String> data = new HashMap<String, String>();

                JSONObject infoObj = new JSONObject();
                infoObj.put("c", controller);
                infoObj.put("a", action);
                JSONObject trackEntry = new JSONObject();
                trackEntry.put("tid", 1+"");
                trackEntry.put("gid", Constants.GAME_ID+"");
                trackEntry.put("cli", 0+"");
                trackEntry.put("or", 1+"");
                trackEntry.put("rid", user.getTrackingId()+"");
                trackEntry.put("gps", user.getGpsid()+"");
                trackEntry.put("sync_id", user.getSyncId()+"");
                trackEntry.put("cc_tz",GetLocalAndUTCTimestampDiff()+"");
                StringBuilder sb = new StringBuilder();
                // The snapshot fixes which records go into this request. Records added while it is
                // being sent stay in the list and in the rewritten file.
                ArrayList<String> sent = new ArrayList<String>(trackingData);
                for (String entry : sent) {
                    sb.append(entry);

                }
                trackEntry.put("tr",sb.toString());
                infoObj.put("d", trackEntry);
                data.put(DATA, infoObj.toString());
                trackController.sendHttpRequest(controller, action, data, false, "");
                // Sent records leave memory and the file, so the next sync does not repeat them.
                synchronized (Track.class) {
                    for (String entry : sent) {
                        trackingData.remove(entry);
                    }
                    // The file is truncated and then rebuilt from the records still in memory.
                    Util.WriteToFile(context, "", "trackdroid.dat", false);
                    for (String entry : trackingData) {
                        Util.WriteToFile(context, entry, "trackdroid.dat", true);
                    }
                }

            } catch (Exception e) {
                Util.LogException(e);
                e.printStackTrace();
            }
        }
    }
    public void syncTracking(){
	    syncPendingTracking(false, false);
    }
    public void syncPendingTracking(boolean single, boolean syncImmediate) {

    }


	public long getLastSync() {
		return lastSync;
    }

    public int getNumEntries() {
        return trackingData.size();
    }

    public int getVersionCode(){

        // Zero means not yet read. A failed lookup keeps 0, so the next call tries again.
        if(versionCode==0)
        {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            }
            catch (Exception e)
            {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    public boolean save() {
        return true;
    }
}
