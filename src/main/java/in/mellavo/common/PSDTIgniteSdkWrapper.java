/*
 * Static bridge between the game and the Ignite update service. onCreate stores the context,
 * initializes the SDK and connects with a lazily created connection callback; onDestroy
 * disconnects with that same callback. onStart and onStop register and unregister one shared
 * PSDTAutoUpdateReceiver for the four update actions through a ContextWrapper on the application
 * context. Connection state arrives through HandleIgniteConnectionCallback, which stores it and
 * sends it to Unity, and the remaining public methods read or change the auto update setting or
 * check the installer package.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;

import library.Track;

import org.json.JSONObject;

import velvinix.Util;

public class PSDTIgniteSdkWrapper {
    private static final String IS_IGNITE_DEVICE = "isIgniteDevice";
    /**
     * Starts false; HandleIgniteConnectionCallback overwrites it on each connect or disconnect.
     */
    public static boolean IsIgniteConnected = false;
    /**
     * Installer package names checked by IsLastInstallSourceFromDT; matching is exact and
     * case-sensitive.
     */
    private static final HashSet<String> DT_BUILD_INSTALLER_PACKAGE_NAMES = new HashSet<>(Arrays.asList(new String[]{"com.dti.amx", "com.dti.att", "com.dti.attmx", "com.dti.blu", "com.dti.bmobile", "com.dti.bouygues", "com.dti.cricket", "com.dti.gateway", "com.dti.gionee", "com.dti.intex", "com.dti.itel", "com.dti.karbonn", "com.dti.lava", "com.dti.lenovo", "com.dti.lenovo.tablet", "com.dti.maxwest", "com.dti.medion", "com.dti.millicom", "com.dti.myPhone", "com.dti.hmdglobal", "com.dti.positivo", "com.dti.xw", "com.jio.mobileservices", "com.dti.samsung", "com.dti.sliide", "com.dti.telefonica", "com.dti.tim", "com.dti.tracfone", "com.dti.transsion", "com.dti.uscc", "com.dti.unimax", "com.LogiaGroup.LogiaDeck", "com.LogiaGroup.LogiaDeck", "com.dti.zte"}));
    /**
     * Set by onCreate; IsLastInstallSourceFromDT reads it, so that method needs onCreate to have
     * run first.
     */
    private static Context context;
    /**
     * These lazily built objects are reused so that unregisterReceiver and disconnect get the very
     * instances that registerReceiver and connect were given.
     */
    public static ContextWrapper contextWrapperObj;
    /**
     * Stays null if init throws on the first onCreate, in which case connect and disconnect do
     * nothing.
     */
    public static IIgniteService igniteService;
    public static PSDTAutoUpdateReceiver psDTAutoUpdateReceiverObj;
    public static PSDTIgniteConnectionCallback psDTIgniteConnectionCallbackObj;

    /**
     * The counter records the value before the check, so both true and false are tracked; an
     * exception from the SDK skips tracking and yields false.
     */
    public static boolean GetIsDTAutoUpdateEnabled() {
        try {
            boolean booleanValue = IgniteServiceSdk.INSTANCE.getIsAutoUpdateEnabled();
            Track.trackCounterImmediate("ignite_auto_update", "", "", "permission_status", "" + booleanValue, "", "", "", "");
            if (booleanValue) {
                Log.e("WORDROLL", "IGNITE LOGS: Ignite getIsDTAutoUpdateEnabled true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("WORDROLL", "IGNITE LOGS: Ignite getIsDTAutoUpdateEnabled false");
        return false;
    }

    public static boolean GetIsIgniteConnected() {
        return IsIgniteConnected;
    }

    public static void HandleIgniteConnectionCallback(boolean connected) {
        IsIgniteConnected = connected;
        Log.e("WORDROLL", "IGNITE LOGS: Native HandleIgniteConnectionCallback: " + IsIgniteConnected);
        JSONObject json = new JSONObject();
        try {
            // The flag is stored as a string, giving {"isIgniteDevice":"true"} or
            // {"isIgniteDevice":"false"}.
            json.put("isIgniteDevice", "" + IsIgniteConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Util wraps the JSON with the callback name, and Unity receives it on the
        // NativeCallbackHandler object's HandleBridgeCall method.
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData(json.toString(), "HandleIgniteConnectionCallback").toString());
    }

    public static boolean IsLastInstallSourceFromDT() {
        String str = "";
        // API 30 and later use getInstallSourceInfo; older versions fall back to
        // getInstallerPackageName.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                str = String.valueOf(context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName());
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            try {
                str = String.valueOf(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            } catch (Exception e) {
            }
        }
        // String.valueOf maps a null installer to "null", and a caught exception leaves str empty;
        // neither is in the set, so both give false.
        return DT_BUILD_INSTALLER_PACKAGE_NAMES.contains(str);
    }

    /**
     * Tracking runs only when the SDK call returns normally; a thrown exception is logged instead.
     */
    public static void SetIsDTAutoUpdateEnabled(boolean enabled) {
        try {
            IgniteServiceSdk.INSTANCE.setAutoUpdateEnabled(enabled, true, null, null);
            Log.e("WORDROLL", "IGNITE LOGS: Ignite setIsDTAutoUpdateEnabled " + enabled);
            Track.trackCounterImmediate("ignite_auto_update", "", "", "ignite_auto_update_enabled", "" + enabled, "", "", "", "");
        } catch (Exception e) {
            Util.LogException(e);
        }
    }

    private static void connectToIgnite() {
        try {
            if (igniteService != null) {
                igniteService.connect(getPSDtIgniteConnectionCallbackObj());
            }
        } catch (Exception e) {
            Util.LogException(e);
        }
    }

    private static void disconnectToIgnite() {
        try {
            if (igniteService != null) {
                igniteService.disconnect(getPSDtIgniteConnectionCallbackObj());
            }
        } catch (Exception e) {
            Util.LogException(e);
        }
    }

    /**
     * The wrapper is built from the application context on the first call; later calls ignore
     * their argument.
     */
    private static ContextWrapper getContextWrapperObj(Context context) {
        if (contextWrapperObj == null) {
            contextWrapperObj = new ContextWrapper(context.getApplicationContext());
        }
        return contextWrapperObj;
    }

    private static PSDTAutoUpdateReceiver getPSDTAutoUpdateReceiverObj() {
        if (psDTAutoUpdateReceiverObj == null) {
            psDTAutoUpdateReceiverObj = new PSDTAutoUpdateReceiver();
        }
        return psDTAutoUpdateReceiverObj;
    }

    private static PSDTIgniteConnectionCallback getPSDtIgniteConnectionCallbackObj() {
        if (psDTIgniteConnectionCallbackObj == null) {
            psDTIgniteConnectionCallbackObj = new PSDTIgniteConnectionCallback();
        }
        return psDTIgniteConnectionCallbackObj;
    }

    /**
     * The context is stored before init so it is set even if init throws; connect then runs
     * regardless and skips itself when no service exists.
     */
    public static void onCreate(Context context) {
        PSDTIgniteSdkWrapper.context = context;
        try {
            igniteService = IgniteServiceSdk.INSTANCE.init(PSDTIgniteSdkWrapper.context, "YOUR_IGNITE_APP_KEY", true);
        } catch (Exception e) {
            Log.e("WORDROLL", "IGNITE LOGS: Ignite exception " + e);
            Util.LogException(e);
        }
        connectToIgnite();
    }

    public static void onDestroy() {
        disconnectToIgnite();
    }

    /**
     * onStart and onStop must pair up, since each registration is undone only by the matching
     * onStop.
     */
    public static void onStart(Context context) {
        registerUpdateJobListener(context);
    }

    public static void onStop(Context context) {
        unregisterUpdateJobListener(context);
    }

    /**
     * The filter lists the same four actions that PSDTAutoUpdateReceiver.onReceive handles.
     */
    private static void registerUpdateJobListener(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED");
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED");
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS");
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_FAILED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The Ignite service broadcasts from another app, so the receiver has to be exported.
                getContextWrapperObj(context).registerReceiver(getPSDTAutoUpdateReceiverObj(), filter, Context.RECEIVER_EXPORTED);
                return;
            }
            // Below API 33, registerReceiver takes no export flag.
            getContextWrapperObj(context).registerReceiver(getPSDTAutoUpdateReceiverObj(), filter);
        } catch (Exception e) {
            Util.LogException(e);
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * caught and logged here.
     */
    private static void unregisterUpdateJobListener(Context context) {
        try {
            getContextWrapperObj(context).unregisterReceiver(getPSDTAutoUpdateReceiverObj());
        } catch (Exception e) {
            Util.LogException(e);
        }
    }
}
