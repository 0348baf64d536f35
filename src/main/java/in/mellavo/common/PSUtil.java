/*
 * Provides static helpers that the rest of the native code shares: device and app information, a
 * cached network check, toasts and alert dialogs, and forwarding of activity lifecycle events to
 * GameSpecific. init must run first, because most helpers read the stored activity or context.
 * Some helpers return a fallback value when that reference is unset, and others use it without a
 * check. Two flags track whether the app is paused and whether it is moving to the game, and the
 * resume logic combines these with FlutterBaseActivity's own flag.
 */
package in.mellavo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBaseActivity;
import in.mellavo.common.flutter.FlutterBridge;

import library.SupportUserInfo;

public class PSUtil {
    private static final String FLUTTER_ROUTE_NAME = "psUtil";
    /**
     * Set together with activity in init, and setContext can later replace it on its own.
     */
    private static Context context;
    private static Activity activity;
    /**
     * Time of the last real check, in seconds. It starts at 0, so the first call always queries
     * the system.
     */
    private static long lastNetworkCheck;
    /**
     * Starts as true, so any caller that reads the cache before a real check sees the device as
     * online.
     */
    private static boolean userIsNetworkConnected = true;
    private static boolean appPaused;
    /**
     * Set to true in onResume and to false in onStop, and read by the resume helpers together with
     * the Flutter flag.
     */
    private static boolean isMovingToGame;

    /**
     * Returns an empty string if no activity is set or the telephony lookup throws.
     */
    public static String GetCountry() {
        if (activity == null) {
            Log.i("WORDROLL", "Activity not set in getCountry");
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimCountryIso();
        } catch(Exception ignored) {
            return "";
        }
    }

    public static void showToast(String message) {
        makeToast(message);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getAdvertiserId() {
        try {
            // Any exception, including the one the advertising-id client throws when it is called
            // on the main thread, yields an empty string.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String advertiserId = advertisingIdInfo.getId();
            return advertiserId;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("WORDROLL", "Android id for user:" + androidId);
        return androidId;
    }

    // the timestamp at which native launch happened
    public static long getAppLaunchTime() {
        return GameSpecific.getAppLaunchTime();
    }

    public static boolean getAppPaused() {
        return appPaused;
    }

    public static int getBatteryLevel() {
        BatteryManager bm = (BatteryManager)activity.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Returns "0" if no activity is set or the package lookup fails.
     */
    public static String getBuildVersion() {
        if (activity == null) {
            Log.i("WORDROLL", "Activity not set in contactUs");
            return "0";
        }
        try {
            PackageInfo pInfo = null;
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    public static long getCurrentTimestamp() {
        // timestamp in seconds
        return getCurrentTimestampMs() / 1000;
    }

    // timestamp in milliseconds
    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static int getDeviceHeight() {
        if (activity == null) {
            Log.i("WORDROLL", "Activity not set in getDeviceHeight");
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static String getDeviceId() {
        if (context == null) {
            Log.i("WORDROLL", "Context not set in getDeviceId");
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getDeviceWidth() {
        if (activity == null) {
            Log.i("WORDROLL", "Activity not set in getDeviceWidth");
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getOsCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The start is included and the end is not, because Math.random is in [0,1). For start 3 and
     * end 7 the result is 3 + (int)(r*4), which is 3 to 6, and equal bounds always give start.
     */
    public static int getRandomIntInRange(int start, int end) {
        return start + (int) (Math.random() * (end - start));
    }

    public static int getSystemUpTime() {
        // elapsedRealtime counts time spent in deep sleep since boot and is converted to whole
        // seconds.
        return (int)(SystemClock.elapsedRealtime() / 1000);
    }

    /**
     * Returns 0 if no context is set or the lookup fails.
     */
    public static int getVersionCode() {
        if (context == null) {
            Log.i("WORDROLL", "Context not set in getVersionCode");
            return 0;
        }
        try {
            PackageInfo pInfo = null;
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            return versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasNetworkConnectivity() {
        // reuse the cached result if the last check was less than 10 seconds ago
        long now = getCurrentTimestamp();
        // With the last check at 100 seconds, a call at 109 returns the cached value and a call at
        // 110 queries again.
        if (now - lastNetworkCheck < 10) {
            return userIsNetworkConnected;
        }
        if (context == null) {
            Log.i("WORDROLL", "Context not set in hasNetworkConnectivity");
            return false;
        }
        // The check time is stored only after the context test, so a missing context returns false
        // without changing the cache.
        lastNetworkCheck = now;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the presence of an active network is tested, and its connected state is not
        // checked.
        if (activeNetworkInfo == null) {
            userIsNetworkConnected = false;
            return userIsNetworkConnected;
        }
        userIsNetworkConnected = true;
        return userIsNetworkConnected;
    }

    public static void init(Activity mainActivity) {
        PSUtil.activity = mainActivity;
        PSUtil.context = mainActivity;
        SupportUserInfo.setContext(mainActivity);
        // The interval equals the total time, so the timer only delays FlutterBridge.init by 1.5
        // seconds. Because it reads getActivity() when it fires, it uses whatever activity is
        // stored at that moment.
        new CountDownTimer(1500, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                FlutterBridge.init(getActivity());
            }
        }.start();
    }

    /**
     * This function dynamically calls onResume or not based on moving to game or
     * if moving to game dynamically decides based on whether flutter is moving or not
     */
    public static boolean isActualAppResume() {
        // onResume sets isMovingToGame just before calling this, so during a resume the result
        // depends only on whether Flutter is moving. It is false only when both flags are true.
        return !PSUtil.isMovingToGame || !FlutterBaseActivity.getIsMovingToFlutter();
    }

    /**
     * Any lookup exception, such as the one thrown for an unknown package name, is reported as not
     * installed.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isOnAnyAppActivity() {
        return isMovingToGame || FlutterBaseActivity.getIsMovingToFlutter();
    }

    /**
     * Gives the same answer as hasNetworkConnectivity, including its 10-second cache.
     */
    public static boolean isOnline() {
        if (!PSUtil.hasNetworkConnectivity()) {
            return false;
        }
        return true;
    }

    public static boolean isSoundPlayable() {
        // Starts as true, so an unknown ringer mode or a failed lookup still lets sound play.
        boolean playable = true;
        try {
            AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            switch (manager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    playable = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    break;
            }
        } catch (Exception ignored) {

        }
        return playable;
    }

    public static boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by the density bucket give approximate inches. For 1080x1920 at 420 dpi
        // this is 2.571 and 4.571 inches, with a diagonal near 5.25 inches, which is below 5.7 and
        // so not a tablet.
        double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
        double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);

        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 5.7D)
            return true;
        else
            return false;
    }

    private static void makeToast(final String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns false when the package has no launch intent, for example when it is not installed or
     * has no launcher entry.
     */
    public static boolean launchAnotherGame(String packageName){
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
            return true; //activity has launched.
        }
        return false; //activity did not launch.
    }

    public static void onCreate(Bundle savedInstanceState) {
        GameSpecific.onCreate();
    }

    public static void onDestroy() {
        GameSpecific.onDestroy();
    }

    public static void onPause() {
        // The flag is set before the call to GameSpecific, so game code can already see it as
        // paused.
        appPaused = true;
        GameSpecific.onPause();
    }

    public static void onRestart(Context context) {
        Log.d("WORDROLL", "activity re-starting");
        // Either the game restarts or its background time is reset to 0, and the restart event is
        // forwarded in both cases.
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(context);
        } else {
            GameSpecific.setActivityBackgroundTime(0);
        }
        GameSpecific.onRestart(context);
    }

    public static void onResume() {
        Log.d("WORDROLL", "activity resuming");
        appPaused = false;
        // Must be set before the isActualAppResume check, which therefore forwards the resume only
        // when Flutter is not also moving.
        isMovingToGame = true;
        if (isActualAppResume()) {
            GameSpecific.onResume();
        }
    }

    public static void onStart() {
        Log.d("WORDROLL", "activity starting");
        GameSpecific.onStart();
    }

    public static void onStop() {
        isMovingToGame = false;
        GameSpecific.onStop();
    }

    /**
     * Any failure, such as no app able to view the URI, is printed and not passed on.
     */
    public static void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setContext(Context inputContext) {
        PSUtil.context = inputContext;
    }

    public static void showAlert(final String title, final String message) {
        // Skipped when the activity is finishing, because a dialog cannot be shown on it then.
        if (activity == null || activity.isFinishing()) {
            Log.i("WORDROLL", "Activity not set in showAlert");
            return;
        }
        Log.i("WORDROLL", "Showing Alert " + title + message);
        PSUtil.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
                        AlertDialog dialog = builder.create();
                        // The back button can dismiss the dialog, but a tap outside it cannot, so
                        // the user has to press back or OK.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Posts the toast to the UI thread and uses the same activity guard as showAlert.
     */
    public static void showMessage(String message) {
        if (activity == null || activity.isFinishing()) {
            Log.i("WORDROLL", "Activity not set in showMessage");
            return;
        }
        PSUtil.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                    }
                }
        );
    }

}
