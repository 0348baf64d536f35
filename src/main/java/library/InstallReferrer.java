/*
 * Reads the install referrer through an install-referrer client, parses its UTM fields into static
 * state and shared preferences, and schedules a delayed install-tracking task. The static context
 * must be set through setInstallConnectionContext before sendInstallTimeStampTracking or
 * startConnection run, because both read it. Control passes from startConnection to the client
 * callback onInstallReferrerSetupFinished, then to handleReferrer, decodeReferrerResponse and
 * sendInstallReferrerTracking. The UTM values and timestamps stay in static fields that the
 * getters read.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import velvinix.Util;

public class InstallReferrer implements InstallReferrerStateListener {

    private static String INSTALL_TIMESTAMP_SEND_CALLBACK = "utilObj.disableGoogleInstallTimestampTracking";

    /**
     * Static, so the values from the last handled referrer stay readable through the getters
     * without an instance.
     */
    private static long referrerClickTimestampSeconds;
    private static long installBeginTimestampSeconds;
    /**
     * UTM fields start empty; a later referrer overwrites only the keys it contains, except
     * utm_source, which becomes unknown when absent.
     */
    private static String utm_source = "";
    private static String utm_medium = "";
    private static String utm_term = "";
    private static String utm_content = "";
    private static String utm_campaign = "";
    private static User user = null;
    public static Context context = null;
    InstallReferrerClient referrerClient;

    public static long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public static long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public static String getUtmContent() {
        return utm_content;
    }

    public static String getUtmMedium() {
        return utm_medium;
    }

    public static String getUtmSource() {
        return utm_source;
    }

    public static void setUser(User activeUser) {
        user = activeUser;
    }

    public static void sendInstallTimeStampTracking() {
        // Each call builds a new instance with its own client, using the static context both for
        // the preference check and for the client.
        InstallReferrer obj = new InstallReferrer();
        obj.startConnection(context);
    }

    public static boolean verifyInstallerId(Context context) {
        try {
            // Package names of the accepted installers
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // true if the app has been installed by one of them
            return installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
        }
        // Reached when the package-manager lookup throws, which is treated the same as an unknown
        // or missing installer.
        return false;
    }

    public static void setInstallConnectionContext(Context ctx) {
        context = ctx;
    }

    public void startConnection(Context ctx) {
        // Preferences come from the static context, which must already be set; ctx is used only to
        // build the client. When the sent flag is true, no client is built and no callback
        // follows.
        SharedPreferences sp = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
        boolean alreadySent = sp.getBoolean("INSTALL_REF_TRACKING_SENT", false);
        if (alreadySent) {
            return;
        }
        referrerClient = InstallReferrerClient.newBuilder(ctx).build();
        // Setup completes asynchronously in onInstallReferrerSetupFinished, which relies on the
        // client field already holding this client.
        referrerClient.startConnection(this);
    }

    // InstallReferrerStateListener
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        try {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Only OK reads the referrer; every other code does nothing. The connection
                    // is ended for every code.
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    handleReferrer(response);
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                default:
                    break;
            }
        } catch (RemoteException e) {
            // A RemoteException while reading the referrer skips handling; the finally block still
            // ends the connection.
            e.printStackTrace();
        } finally {
            referrerClient.endConnection();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    public void handleReferrer(ReferrerDetails response) {
        String referrerUrl = response.getInstallReferrer();
        // The timestamps are stored before the try block, so they are kept even if the user lookup
        // or the decoding fails.
        referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
        installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
        try {
            // User and Track receive the static context before User.get runs; any exception here,
            // including one from decoding, is printed rather than propagated.
            User.setContext(context);
            Track.setContext(context);
            user = User.get();
            decodeReferrerResponse(referrerUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendInstallReferrerTracking() {
        String appName = "";
        String type = "";
        String session = "";
        String msg = "";
        try {
            // utm_content is read as JSON such as
            // {"app":"x","t":"y","source":"{\"data\":\"m\",\"nonce\":\"n\"}"}, where source is
            // itself a JSON string. Each missing key leaves its value empty, and a parse failure
            // is logged while the values found so far are kept.
            if (!utm_content.equals("") && Util.IsJSONValid(utm_content)) {
                JSONObject jsonObject = new JSONObject(utm_content);
                if (jsonObject.has("app")) {
                    appName = jsonObject.optString("app");
                }
                if (jsonObject.has("t")) {
                    type = jsonObject.optString("t");
                }
                if (jsonObject.has("source")) {
                    JSONObject info = new JSONObject(jsonObject.optString("source"));
                    if (info.has("data")) {
                        msg = info.optString("data");
                    }
                    if (info.has("nonce")) {
                        session = info.optString("nonce");
                    }
                }
            }
        } catch (Exception ex) {
            Util.LogException(ex);
        }

        // A one-shot timer runs the tracking task after 30000 ms (30 seconds) and then cancels
        // itself in finally, so its thread ends even if the task throws. The values passed in are
        // fixed now and are not re-read when the timer fires.
        final Timer timer = new Timer();
        final TimerTask trackingTask = new InstallTrackingTask(utm_campaign, msg, session, type, appName);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    trackingTask.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 30000);
    }

    public void decodeReferrerResponse(String referrerUrl) {
        try {
            if (referrerUrl == null) {
                utm_source = "unknown";
            } else {
                // Decoding happens before splitting, so encoded & and = inside values also act as
                // separators. Trace for utm_source=ads&utm_medium=cpc&x: x has no value, so
                // temp[1] throws and that part is skipped, leaving source ads and medium cpc. A
                // part like a=b=c maps a to b, and a repeated key keeps its last value.
                String decodedData = URLDecoder.decode(referrerUrl, "UTF-8");
                String[] refData = decodedData.split("&");
                HashMap<String, String> params = new HashMap<>();
                for (int i = 0; i < refData.length; i++) {
                    String[] temp = refData[i].split("=");
                    try {
                        params.put(temp[0], temp[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (params.containsKey("utm_source")) {
                    utm_source = params.get("utm_source");
                } else {
                    utm_source = "unknown";
                }

                if (params.containsKey("utm_medium")) {
                    utm_medium = params.get("utm_medium");
                }

                if (params.containsKey("utm_term")) {
                    utm_term = params.get("utm_term");
                }

                if (params.containsKey("utm_content")) {
                    utm_content = params.get("utm_content");
                }

                if (params.containsKey("utm_campaign")) {
                    utm_campaign = params.get("utm_campaign");
                }
                // Preferences are written only for a non-null referrer, and they hold the current
                // static values, including any kept from earlier referrers.
                SharedPreferences sp = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("utm_source", utm_source);
                editor.putString("utm_medium", utm_medium);
                editor.putString("utm_term", utm_term);
                editor.putString("utm_content", utm_content);
                editor.putString("utm_campaign", utm_campaign);
                editor.apply();
            }
            // Tracking is scheduled for a null referrer too, with utm_source set to unknown and
            // the other fields unchanged; an UnsupportedEncodingException skips it.
            sendInstallReferrerTracking();
        } catch (UnsupportedEncodingException e) {
            Util.LogException(e);
            e.printStackTrace();
        }
    }
}
