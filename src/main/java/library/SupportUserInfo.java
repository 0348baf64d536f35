/*
 * Keeps the support user's chosen name and email in a small file and builds JSON route messages
 * for the Flutter support module. setContext must run before get, which lazily creates the shared
 * instance and re-reads the file. updateNameEmail writes the "cn:...,ce:...," format that load
 * parses. openHelpCenter ties these together: a stored name takes precedence over the caller's,
 * and the caller's values are saved when no name is stored.
 */
package library;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mellavo.Constants;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

import velvinix.Util;

public class SupportUserInfo {
    public static final String FILENAME = "supportUserInfo.dat";
    /**
     * Shared, lazily created instance that both load and updateNameEmail mutate, so its values
     * persist between calls.
     */
    private static SupportUserInfo userInfo;
    /**
     * Must be set through setContext before get is used, or get throws.
     */
    private static Context context;
    private String chosenName = "";
    private String chosenEmail = "";
    
    private SupportUserInfo() {

    }

    /**
     * Puts the parameters under the short keys below with route "config" and sends them to
     * Flutter. A failed put is recorded to Crashlytics, and the partly filled object is still
     * sent.
     */
    public static void InitSupportConfig(String returnTo, String scriptsPath, String isPlayerInPnP, String gameImplVersion, String isNetworkAvailable) {
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("route", "config");
            infoObj.put("tr", returnTo);
            infoObj.put("pi", scriptsPath);
            infoObj.put("g", Constants.GAME_ID+"");
            infoObj.put("c", 0+"");
            infoObj.put("gi", gameImplVersion);
            infoObj.put("email", isPlayerInPnP);
            infoObj.put("createdAt", isNetworkAvailable);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        FlutterBridge.sendDataToFlutterModule(infoObj.toString(),false);
    }
    /**
     * Sends a message holding only the route; failures are recorded to Crashlytics rather than
     * thrown.
     */
    public static void closeFlutterApp() {
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("route", "closeFlutterApp");
            FlutterBridge.sendDataToFlutterModule(infoObj.toString(), false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * The file is re-read on every call, so values written by updateNameEmail are picked up.
     * Throws when setContext has not been called.
     */
    public static SupportUserInfo get() throws Exception {
        if (context != null)  {
            if (userInfo == null) {
                userInfo = new SupportUserInfo();
            }
            userInfo.load();
            return userInfo;
        }
        else {
            throw new Exception("User context must be initialized before asking for userInfo object.");
        }
    }

    private static String getEncodedString() {
        return "cn:" + userInfo.chosenName + ",ce:" + userInfo.chosenEmail + ",";
    }

    private void load() {
        try {
            String data = Util.ReadFileContents(context, FILENAME, false);
            // An empty file keeps whatever values the instance already holds.
            if (data.isEmpty()) {
                Log.e("WORDROLL", "no data in support user info file");
                return;
            }
            String table[] = data.split(",");
            if (table.length < 2) {
                return;
            } else {
                for (int i = 0; i < table.length; i++) {
                    String entry = table[i];
                    String parts[] = entry.split(":");
                    // A value containing ":" splits into more than two parts and is skipped, so
                    // that field keeps its previous value. A comma inside a value likewise splits
                    // the entry apart.
                    if (parts.length != 2)
                        continue;
                    if (parts[0].equals("cn")) {
                        chosenName = parts[1];
                    } else if (parts[0].equals("ce")) {
                        chosenEmail = parts[1];
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i("WORDROLL", "No data for support user info yet.");
            e.printStackTrace();
        }
    }

    public static void openHelpCenter(String returnTo, String configUrl, String scriptsPath, String userName, String userEmail, boolean isPlayerInPnP, String gameImplVersion, String vu, String score, String orientation, String highScore, String size, String gameInfo, String createdAt, boolean isSuggestion, String packageName, boolean isHelpBot, String xrawConfig) {
        // Both start empty, so a failed get (no context) is treated like having no stored name.
        String cName = "";
        String cEmail = "";
        try {
            SupportUserInfo info = SupportUserInfo.get();
            cName = info.getChosenName();
            cEmail = info.getChosenEmail();
        } catch (Exception e) {

        }
        // With no stored name, the caller's name and email become the stored choice. Otherwise the
        // stored name replaces userName, and cEmail keeps the stored email.
        if (cName.isEmpty()) {
            updateNameEmail(userName, userEmail);
            cEmail = userEmail;
        } else {
            userName = cName;

        }
        String pnp = "0";
        if (isPlayerInPnP)
            pnp = "1";

        // helpBot wins over helpCenterSuggestion when both flags are set.
        String route = "helpCenter";
        if (isSuggestion)
            route = "helpCenterSuggestion";

        if(isHelpBot){
            route="helpBot";
        }

        JSONObject infoObj = new JSONObject();
        try {
            System.out.print("help bot infoObj is" + infoObj.toString());
            infoObj.put("route", route);
            infoObj.put("theme", "purple");
            infoObj.put("r",returnTo);
            infoObj.put("tr",configUrl);
            infoObj.put("pi",scriptsPath);
            infoObj.put("g",Constants.GAME_ID+"");
            infoObj.put("c",0+"");
            infoObj.put("v",vu);
            infoObj.put("o",orientation);
            infoObj.put("a",size);
            infoObj.put("cc",score);
            infoObj.put("pnp",pnp);
            infoObj.put("m",highScore);
            infoObj.put("cn",userName);
            infoObj.put("ce",cEmail);
            infoObj.put("issue",gameImplVersion);
            infoObj.put("t","");
            infoObj.put("p",packageName);
            infoObj.put("gi",gameInfo);
            infoObj.put("email",userEmail);
            infoObj.put("createdAt",createdAt);
            infoObj.put("gsConfig",xrawConfig);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The "help_center" event is tracked before the data is sent to Flutter.
        Track.trackCounterImmediate("help_center", "", "", "GamePlay", gameImplVersion, "", "", "", "");
        FlutterBridge.sendDataToFlutterModule(infoObj.toString(), true);
    }    

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Creates the instance if needed, so it works before get has run. It overwrites the whole file
     * rather than appending.
     */
    public static void updateNameEmail(String name, String email) {
        if (userInfo == null) {
            userInfo = new SupportUserInfo();
        }
        userInfo.chosenName = name;
        userInfo.chosenEmail = email;
        Util.WriteToFile(context, getEncodedString(), FILENAME, false);
    }

    public String getChosenEmail() {
        return chosenEmail;
    }

    public String getChosenName() {
        return chosenName;
    }
}
