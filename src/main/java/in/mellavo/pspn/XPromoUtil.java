/*
 * Serves cross-promotion between related games on Android: it reads phone contacts, checks which
 * sibling apps are installed, validates promo IDs, opens SMS or WhatsApp, and exchanges progress
 * with other games through their content providers. Almost every method works through the static
 * context field, so setActivity or setContext must be called before anything else, and SMS also
 * needs the static activity. FetchContacts builds the id-keyed contact map that
 * FetchContactPhotosTask reads. FetchSharedData queries each sibling game's provider, keeps the
 * most recently updated valid record and forwards it to Flutter. SaveSharedData stores this game's
 * own record locally.
 */
package in.mellavo.pspn;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.safedk.android.utils.Logger;

import in.mellavo.PSPNGameSpecific;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class XPromoUtil {
    /**
     * Set only by setActivity; openSmsWithContact returns false while it is null.
     */
    private static Activity activity;
    /**
     * Shared by all static helpers and the background tasks through getContext; setActivity and
     * setContext both assign it.
     */
    private static Context context;
    /**
     * Keys of the per-contact inner map built by FetchContacts; FetchContactPhotosTask reads
     * NUMBER back through these same constants.
     */
    private static final String NAME = "NAME";
    private static final String NUMBER = "NUMBER";
    private static final String STARRED = "STARRED";
    private static final String TYPE = "TYPE";

    /**
     * Always reports that contact permission is not granted.
     */
    public static boolean CheckForContactsPermission() {
        return false;
    }

    /**
     * Returns contact id mapped to an inner map of NAME, NUMBER, STARRED and TYPE, all stored as
     * strings. Needs context set and contact-read permission, since the query runs directly
     * against the contacts provider.
     */
    public static HashMap FetchContacts() {
        // GetCountryZipCode returns digits without a plus sign, or an empty string when nothing
        // matches, in which case this is just "+".
        String countryCode = "+" + GetCountryZipCode();
        StringBuilder contactString = new StringBuilder("");
        ContentResolver contentResolver = context.getContentResolver();
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Queries one row per phone number, so a contact with several numbers arrives as several
        // rows sharing the same contact_id.
        Cursor cursor = contentResolver.query(CONTENT_URI, new String[]{"contact_id", "data1", "data2", "display_name", "starred"}, "has_phone_number = ?", new String[]{"1"}, null);
        HashMap<String, HashMap> contactsHashMap = new HashMap();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                String gotName = cursor.getString(cursor.getColumnIndex("display_name"));
                // Names containing the "::" or ";;" separators are dropped, because the serialised
                // contact string below uses those separators between fields and between contacts.
                if (!(gotName == null || gotName.contains("::") || gotName.contains(";;"))) {
                    if (gotName.equals("")) {
                        gotName = "#";
                    }
                    String starred = cursor.getString(cursor.getColumnIndex("starred"));
                    String no = PhoneNumberUtils.stripSeparators(cursor.getString(cursor.getColumnIndex("data1")));
                    if (!(no == null || no.isEmpty())) {
                        // Numbers without a plus get the country code prepended: code "91" and
                        // stripped number "12345" give "+9112345". When no code was found the
                        // number is left unchanged.
                        if (!no.contains("+") && !countryCode.equals("+")) {
                            no = countryCode.concat(no);
                        }
                        // data2 is the Phone TYPE column; 2 is Phone.TYPE_MOBILE.
                        int type = cursor.getInt(cursor.getColumnIndex("data2"));
                        if (contactsHashMap.containsKey(id)) {
                            String existingType = (String) ((HashMap) contactsHashMap.get(id)).get(TYPE);
                            // The first number seen for a contact is kept, unless it is not mobile
                            // and a later row is mobile. That mobile number then replaces it, and
                            // later mobile rows do not replace it again.
                            if (!existingType.equals(String.valueOf(2)) && type == 2) {
                                ((HashMap) contactsHashMap.get(id)).put(TYPE, String.valueOf(type));
                                ((HashMap) contactsHashMap.get(id)).put(NUMBER, no);
                            }
                        } else {
                            contactsHashMap.put(id, new HashMap());
                            ((HashMap) contactsHashMap.get(id)).put(NAME, gotName);
                            ((HashMap) contactsHashMap.get(id)).put(STARRED, starred);
                            ((HashMap) contactsHashMap.get(id)).put(TYPE, String.valueOf(type));
                            ((HashMap) contactsHashMap.get(id)).put(NUMBER, no);
                        }
                    }
                }
            }
            // Closed only after the loop. A null cursor, for example when the query cannot run,
            // yields an empty map.
            cursor.close();
        }
        HashMap<String, String> usDataMap = new HashMap();
        for (Map.Entry<String, HashMap> entry : contactsHashMap.entrySet()) {
            HashMap contact = (HashMap) entry.getValue();
            String id2 = (String) entry.getKey();
            // Builds entries of the form number::name::starred, joined by ";;".
            if (!contactString.toString().equals("")) {
                contactString.append(";;");
            }
            contactString.append((String) contact.get(NUMBER));
            contactString.append("::").append((String) contact.get(NAME));
            contactString.append("::").append((String) contact.get(STARRED));
        }
        return contactsHashMap;
    }

    /**
     * Maps the device's country to a dialling code using a string-array resource whose entries are
     * "code,ISO" pairs, and returns the code part of the first entry whose ISO part matches.
     */
    public static String GetCountryZipCode() {
        String[] countryCodeEntries = context.getResources().getStringArray(2130837504);
        // The SIM's country ISO is tried first; if it is not exactly two letters, the default
        // locale's country is used instead.
        String value = ((TelephonyManager) context.getSystemService("phone")).getSimCountryIso().toUpperCase();
        if (value == null || value.length() != 2) {
            value = Locale.getDefault().getCountry();
        }
        for (int i = 0; i < countryCodeEntries.length; i++) {
            String[] codeAndIso = countryCodeEntries[i].split(",");
            if (codeAndIso[1].trim().equals(value.trim())) {
                return codeAndIso[0];
            }
        }
        // No matching entry gives an empty string, which FetchContacts treats as "do not prefix".
        return "";
    }

    public static String RequestForContactsPermission() {
        return "";
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Takes package ids joined by "^", for example "a.b^c.d", and returns true as soon as one of
     * them is installed.
     */
    public static boolean areAnyOfTheAppsInstalled(String packageIdAll) {
        try {
            boolean result = false;
            PackageManager pm = context.getPackageManager();
            for (String packageId : Arrays.asList(packageIdAll.split("\\^", -1))) {
                try {
                    // getApplicationInfo throws when the package is absent, and the empty catch
                    // moves on to the next id. An empty input splits to one empty id and so yields
                    // false.
                    pm.getApplicationInfo(packageId, 0);
                    result = true;
                    break;
                } catch (Exception e) {
                }
            }
            return result;
        } catch (Exception e2) {
            // Any failure outside the per-package lookups, such as a null argument or an unset
            // context, reports false.
            return false;
        }
    }

    public static long getCurrentTimestamp() {
        // Integer division truncates, so 12345 ms becomes 12 seconds.
        return getCurrentTimestampMs() / 1000;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Counts non-overlapping matches of the pattern in value, scanning left to right; the matched
     * strings are collected only to take their count.
     */
    public static int getListOfMatches(String value, Pattern pattern) {
        ArrayList<String> allMatches = new ArrayList();
        Matcher m = pattern.matcher(value);
        while (m.find()) {
            allMatches.add(m.group());
        }
        return allMatches.size();
    }

    public static void gettingSharedData(String PS_GAMES_PACKAGE_IDS_STR, String PS_GAME_IDS_STR) {
        // The task receives package ids first and game ids second, which is the order
        // FetchSharedData reads them from list.
        new FetchSharedData().execute(new String[]{PS_GAMES_PACKAGE_IDS_STR, PS_GAME_IDS_STR});
    }

    public static boolean isValidAdjustID(String adjustID) {
        // Valid only when the string is exactly 32 characters and all 32 match [a-zA-Z0-9].
        return adjustID.length() == 32 && getListOfMatches(adjustID, Pattern.compile("[a-zA-Z0-9]")) == 32;
    }

    public static boolean isValidAdvertiserId(String advId) {
        // Accepts the 8-4-4-4-12 UUID layout: length 36, exactly four hyphens and 32
        // alphanumerics, so "123e4567-e89b-12d3-a456-426614174000" passes. The UUID built from two
        // zero halves is rejected explicitly.
        return (advId.equals(new UUID(0, 0).toString()) || advId.length() != 36 || getListOfMatches(advId, Pattern.compile("-")) != 4 || getListOfMatches(advId, Pattern.compile("[a-zA-Z0-9]")) != 32) ? false : true;
    }

    /**
     * The progress string holds entries separated by "_", and each entry holds fields separated by
     * ":". The first entry whose field 0 equals the game id decides the result. For id 12,
     * "12:a:b:c:d:e:<id>" is valid only if field 6 passes isValidXpromoId, and an entry with fewer
     * than seven fields is rejected.
     */
    public static boolean isValidGameForCrossGameProgress(String crossGameProgressStr, Integer cGameId) {
        String[] arr = crossGameProgressStr.split("_", -1);
        for (int i = 0; i < arr.length; i++) {
            String[] game = arr[i].split(":", -1);
            if (game[0].equals(cGameId.toString())) {
                if (game.length < 7 || !isValidXpromoId(game[6])) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isValidXpromoId(String xpromoId) {
        return isValidAdvertiserId(xpromoId) || isValidAdjustID(xpromoId);
    }

    /**
     * Opens the default messaging app with the recipient and body pre-filled. Returns false when
     * no activity is set, or when starting the intent fails, for example when no app handles sms:.
     */
    public static boolean openSmsWithContact(String message, String number) {
        if (activity == null) {
            return false;
        }
        PSPNGameSpecific.setContext(activity);
        try {
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("address", number);
            sendIntent.putExtra("sms_body", message);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
            return true;
        } catch (Exception e) {
            PSPNGameSpecific.showMessage("Unable to complete action. Please try again in some time.");
            return false;
        }
    }

    /**
     * Opens a WhatsApp chat through an api.whatsapp.com link pinned to the com.whatsapp package.
     * resolveActivity skips the launch silently when that app cannot handle it, so an uninstalled
     * WhatsApp leads to no action and no error.
     */
    private static void openWhatsAppWithPhone(String message, String phone) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        try {
            // Only the message is URL-encoded; the phone value is inserted as given.
            String url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode(message, "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from a non-Activity context requires it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(packageManager) != null) {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PSPNGameSpecific.logException(e);
        }
    }

    public static void setActivity(Activity a) {
        // An Activity is also a Context, so this one call sets both pieces of shared state.
        activity = a;
        context = a;
    }

    public static void setContext(Context _c) {
        context = _c;
    }

    public static void shareDataBetweenGames(String gameId, String keys) {
        // Stores this game's own shared record on a background thread; list[0] is the game id and
        // list[1] the keys.
        new SaveSharedData().execute(new String[]{gameId, keys});
    }

    public static void showContactBook() {
        // Sends the empty string returned by RequestForContactsPermission to the script callback.
        PSPNGameSpecific.sendJSCallBack("contactBookObj.showContactBook", RequestForContactsPermission());
    }

    /**
     * Logs the call through the SafeDK Logger and then starts the activity; a null intent is only
     * logged.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        if (intent == null) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        } else {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            activity.startActivity(intent);
        }
    }

    /**
     * Same as the Activity variant, but launches through a Context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        if (intent == null) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        } else {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            context.startActivity(intent);
        }
    }

    public static class FetchContactPhotosTask extends AsyncTask<HashMap, Void, Void> {
        private FetchContactPhotosTask() {
        }

        @Override
        public void onPostExecute(Void result) {
        }

        @Override
        public Void doInBackground(HashMap... list) {
            HashMap allData = new HashMap();
            // Expects the id-keyed map returned by FetchContacts as its only argument; ids must
            // parse as longs for the photo lookup.
            for (Map.Entry<String, HashMap> entry : ((HashMap<String, HashMap>) list[0]).entrySet()) {
                String id = (String) entry.getKey();
                HashMap value = (HashMap) entry.getValue();
                // Reads the data15 column of the contact's photo sub-URI, which holds the
                // thumbnail image bytes.
                Cursor cursor = XPromoUtil.getContext().getContentResolver().query(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)), "photo"), new String[]{"data15"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Photos are saved under the contact's normalised number, so two contacts
                        // sharing a number write the same file and the last one wins.
                        String imageName = ((String) value.get(XPromoUtil.NUMBER)) + ".png";
                        Log.d("WORDROLL", "in photo function 3 contactId:" + imageName);
                        PSPNGameSpecific.saveFileAs(imageName, cursor.getBlob(0));
                    }
                    cursor.close();
                }
            }
            if (allData.size() > 0) {
                new JSONObject(allData).toString();
            }
            return null;
        }
    }

    public static class FetchSharedData extends AsyncTask<String, Void, Void> {
        private FetchSharedData() {
        }

        @Override
        public void onPostExecute(Void result) {
        }

        @Override
        public Void doInBackground(String... list) {
            // These defaults are sent when no provider yields a valid row: empty strings, game_id
            // 0 and last_update 0.
            Integer maxGameId = Integer.valueOf(0);
            String finalAllGameData = "";
            String finalCrossGameProgress = "";
            long lastPlayed = 0;
            int[] PS_GAME_IDS = XPromoConstants.PSGAMEIDS;
            String[] PS_GAMES_PACKAGE_IDS = XPromoConstants.PSGamesPackageIds;
            String PS_GAME_IDS_STR = list[1];
            String PS_GAMES_PACKAGE_IDS_STR = list[0];
            // The built-in id and package lists are replaced only when both comma lists are
            // non-empty and have the same number of entries; otherwise the defaults stay. Index j
            // pairs game ids with package ids, so the two lists must line up.
            if (!(PS_GAMES_PACKAGE_IDS_STR.equals("") || PS_GAME_IDS_STR.equals(""))) {
                String[] gameIdParts = PS_GAME_IDS_STR.split(",", -1);
                String[] packageIdParts = PS_GAMES_PACKAGE_IDS_STR.split(",", -1);
                if (gameIdParts.length > 0 && gameIdParts.length == packageIdParts.length) {
                    PS_GAME_IDS = new int[gameIdParts.length];
                    PS_GAMES_PACKAGE_IDS = packageIdParts;
                    for (int i = 0; i < gameIdParts.length; i++) {
                        PS_GAME_IDS[i] = Integer.parseInt(gameIdParts[i]);
                    }
                }
            }
            for (int j = 0; j < PS_GAME_IDS.length; j++) {
                Cursor c = null;
                try {
                    // Each sibling game is expected to expose a provider at its package name plus
                    // ".PROVIDER". The game id is passed as the selection argument with a null
                    // selection.
                    Uri sharedDataUri = Uri.parse("content://" + PS_GAMES_PACKAGE_IDS[j] + ".PROVIDER");
                    String[] selectionArgs = new String[]{Integer.toString(PS_GAME_IDS[j])};
                    ContentResolver contentResolver = XPromoUtil.getContext().getContentResolver();
                    try {
                        c = contentResolver.query(sharedDataUri, null, null, selectionArgs, null);
                    } catch (Exception e) {
                        Log.d("this is sql content ", e.toString() + " " + PS_GAME_IDS[j]);
                    }
                    if (c != null) {
                        while (c.moveToNext()) {
                            // Rows lacking any of the three columns are skipped, and so are rows
                            // whose allGamesData fails the check for this provider's game id.
                            int allGameDataIndex = c.getColumnIndex("allGamesData");
                            int lastPlayedIndex = c.getColumnIndex("lastUpdate");
                            int crossGameProgressIndex = c.getColumnIndex("crossGameProgress");
                            if (!(allGameDataIndex == -1 || lastPlayedIndex == -1)) {
                                if (crossGameProgressIndex != -1) {
                                    String allGamesData = c.getString(allGameDataIndex);
                                    long lastUpdatedTs = c.getLong(lastPlayedIndex);
                                    if (XPromoUtil.isValidGameForCrossGameProgress(allGamesData, PS_GAME_IDS[j])) {
                                        String crossGameProgressJSONString;
                                        try {
                                            crossGameProgressJSONString = c.getString(crossGameProgressIndex);
                                        } catch (Exception e2) {
                                            PSPNGameSpecific.logException(e2);
                                            crossGameProgressJSONString = "";
                                        }
                                        // Strictly greater means that, on equal timestamps, the
                                        // provider visited first keeps the win. Across providers,
                                        // only the most recently updated record survives.
                                        if (lastUpdatedTs > lastPlayed) {
                                            lastPlayed = lastUpdatedTs;
                                            finalCrossGameProgress = crossGameProgressJSONString;
                                            finalAllGameData = allGamesData;
                                            maxGameId = Integer.valueOf(PS_GAME_IDS[j]);
                                        }
                                        // only the first valid row of each provider is used
                                        break;
                                    }
                                }
                            }
                        }
                        // Closed here on the normal path; the catch below closes it if an
                        // exception interrupts reading.
                        c.close();
                    }
                } catch (Exception e3) {
                    Log.d("Not data shared", e3.toString() + " " + PS_GAME_IDS[j]);
                    if (c != null) {
                        c.close();
                    }
                }
            }
            JSONObject dataSharingObj = new JSONObject();
            try {
                dataSharingObj.put("allGamesData", finalAllGameData);
                dataSharingObj.put("crossGameProgress", finalCrossGameProgress);
                dataSharingObj.put("game_id", maxGameId);
                dataSharingObj.put("last_update", lastPlayed);
            } catch (Exception e4) {
                PSPNGameSpecific.logException(e4);
                Log.i("WORDROLL", "Exception while updating data sharing obj");
            }
            JSONObject flutterObj = new JSONObject();
            try {
                flutterObj.put("route", "pspn");
                flutterObj.put("action", "processSharedData");
                flutterObj.put("controller", "quests");
                // params carries the record as a JSON string nested inside the outer object, not
                // as a nested object, so the receiver must parse it a second time.
                flutterObj.put("params", dataSharingObj.toString());
            } catch (Exception e22) {
                PSPNGameSpecific.logException(e22);
                Log.i("WORDROLL", "Exception while adding flutter parameters to data sharing obj");
            }
            // Sent even when nothing was found, so the Flutter side always receives the default
            // record.
            PSPNGameSpecific.sendDataToFlutterModule(flutterObj.toString(), false);
            return null;
        }
    }

    public static class SaveSharedData extends AsyncTask<String, Void, Void> {
        private SaveSharedData() {
        }

        @Override
        public void onPostExecute(Void result) {
        }

        @Override
        public Void doInBackground(String... list) {
            try {
                // Stores the game id, the current server time from PSPNGameSpecific and the keys
                // through DBHelper.insertContact; any failure is logged and the task returns
                // normally.
                new DBHelper(XPromoUtil.getContext()).insertContact(list[0], PSPNGameSpecific.getCurrentServerTime(), list[1]);
                return null;
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
                return null;
            }
        }
    }
}
