/*
 * Hosts the Unity game as its Android activity and carries platform events into it through
 * UnityPlayer.UnitySendMessage, aimed at the NativeCallbackHandler object's HandleBridgeCall
 * method with payloads built by Util.GetCallbackToUnityData. Lifecycle callbacks are relayed to
 * static helper wrappers, whose activity references are set first in onCreate. onResume registers
 * a connectivity broadcast receiver and a network callback and onPause removes both, so
 * connectivity and DNS checks run only while the activity is in the foreground. Launch and later
 * intents are parsed into link, local-notification or push-notification payloads, and counters
 * record first launches, process exit reasons and DNS changes.
 */
package in.mellavo;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.NotificationPermissionHandler;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import in.mellavo.admon.unity.UnityAdmonMediation;
import in.mellavo.common.PSDTIgniteSdkWrapper;
import in.mellavo.common.PSUtil;
import in.mellavo.pspn.XPromoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import library.InstallReferrer;
import library.PrivacyPolicy;
import library.SupportUserInfo;
import library.Track;
import library.User;
import library.WriteableCallBackInfo;

import org.json.JSONObject;

import velvinix.ImagePickService;
import velvinix.LocalNotificationService;
import velvinix.TextToSpeechService;
import velvinix.Util;

public class AppActivity extends UnityPlayerActivity {
    /** Network connectivity receiver */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WORDROLL", "INTERNET RECEIVE");
            // A broadcast with no extras is only logged, so Unity gets no status message for it.
            if (intent != null && intent.getExtras() != null) {
                handleConnectivityChange(AppActivity.this);
            } else {
                Log.d("WORDROLL", "intent ,extras null");
            }
        }
    };

    /** Network callback registration state */
    private boolean isNetworkCallbackRegistered = false;

    /** AdGuard DNS tracking state */
    private boolean wasUsingAdguardDNS = false;
    /**
     * Last private DNS name that was checked, kept with wasUsingAdguardDNS above. It starts empty,
     * so the first non-empty name is tracked.
     */
    private String lastTrackedAdguardPrivateDNSName = "";
    /**
     * Guards both tracking fields, so each compare-then-update in CheckCurrentDNSStatus runs as
     * one step.
     */
    private final Object dnsTrackingLock = new Object();

    /**
     * Network callback that re-checks the DNS status when a network becomes available.
     */
    private final ConnectivityManager.NetworkCallback networkCallback
        = new ConnectivityManager.NetworkCallback() {
        // Fires for each network that meets the internet-capability request. The callback is
        // registered with a main-looper Handler, so the DNS check runs directly on the main
        // thread.
        @Override
        public void onAvailable(Network network) {
            Log.i("WORDROLL", "Network Available");
            handleDnsChange(AppActivity.this);
        }

        // Losses and link-property changes are only logged. DNS is re-checked only from
        // onAvailable.
        @Override
        public void onLost(Network network) {
            Log.i("WORDROLL", "Network Lost");
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Log.i("WORDROLL", "Network Properties Changed");
        }
    };

    /**
     * Checks the current DNS status and tracks first-time AdGuard usage.
     * Only triggers counter tracking when switching from non-AdGuard to AdGuard.
     * Also tracks a newly seen AdGuard private DNS name.
     * Reposts itself to the UI thread if called from another thread.
     */
    private void CheckCurrentDNSStatus() {
        // Check if we're on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // If not on main thread, post to UI thread and return
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // handleDnsChange calls back into this method, which then passes the looper
                    // test on the UI thread and runs the check.
                    handleDnsChange(AppActivity.this);
                }
            });
            return;
        }
        
        // Each check reads and writes both tracking fields inside this block.
        synchronized (dnsTrackingLock) {
            // Check if using AdGuard DNS
            boolean isUsingAdguardDNS = Util.isUsingAdguardDNS();
            Log.i("WORDROLL", "DNS Check : Is Using AdGuard -> " + isUsingAdguardDNS);
            
            // Track when we switch to AdGuard from a non-AdGuard DNS
            if (isUsingAdguardDNS && !wasUsingAdguardDNS) {
                Track.trackCounterImmediate("debug", "dns_check", "adguard_dns", "", "", "", "", "", "");
            }
            // Also stored when false, so a switch away and back counts again. For the results
            // false, true, true, false, true, two counters are sent.
            wasUsingAdguardDNS = isUsingAdguardDNS;
            
            // Check for an AdGuard private DNS name
            String adguardPrivateDNSName = Util.getAdguardPrivateDNSName();
            // A name is tracked only when it is non-empty and differs from the last one checked.
            // For the names a, a, a, only the first is tracked.
            if (!adguardPrivateDNSName.equals("") && !adguardPrivateDNSName.equals(lastTrackedAdguardPrivateDNSName)) {
                Track.trackCounterImmediate("debug", "dns_check", "adguard_private_dns", adguardPrivateDNSName, "", "", "", "", "");
            }
            // Also set when the name is empty, so a name that disappears and later returns is
            // tracked again.
            lastTrackedAdguardPrivateDNSName = adguardPrivateDNSName;
        }
    }

    /**
     * Tells Unity "true" only when the active network is CONNECTED. Every other state, and no
     * active network at all, sends "false" under the same callback name.
     */
    private void CheckCurrentConnectivityStatus() {
        ConnectivityManager connectivity =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
                Log.d("WORDROLL", "INTERNET CONNECTED");
                UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                    "HandleBridgeCall", velvinix.Util
                        .GetCallbackToUnityData("true",
                            "InternetConnectivityChangeDetected")
                        .toString());
            } else if (networkInfo.getState() == android.net.NetworkInfo.State.DISCONNECTED) {
                // DISCONNECTED is logged on its own, but Unity gets the same "false" as in other
                // states.
                Log.d("WORDROLL", "INTERNET DISCONNECTED");
                UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                    "HandleBridgeCall", velvinix.Util
                        .GetCallbackToUnityData("false",
                            "InternetConnectivityChangeDetected")
                        .toString());
            } else {
                // Other states, such as connecting, are also reported as not connected.
                Log.d("WORDROLL",
                    "INTERNET state = " + networkInfo.getState());
                UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                    "HandleBridgeCall", velvinix.Util
                        .GetCallbackToUnityData("false",
                            "InternetConnectivityChangeDetected")
                        .toString());
            }
        } else {
            // No active network at all also counts as offline.
            UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                "HandleBridgeCall", velvinix.Util.GetCallbackToUnityData(
                        "false", "InternetConnectivityChangeDetected")
                    .toString());
        }
    }

    /**
     * Counts each process exit recorded since the last run, using the platform's exit history and
     * a timestamp saved in this activity's private preferences.
     */
    private void ProcessAppPauseReason() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Below Android 11 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<ApplicationExitInfo> list =
                am.getHistoricalProcessExitReasons(null, 0, 0);
            long lastRecordedTimeStamp =
                getPreferences(Context.MODE_PRIVATE).getLong("PREV_DETECT_TIME_KEY", 0);
            List<ApplicationExitInfo> newPauseReasons = new ArrayList<>();
            // The list comes newest first, so the loop stops at the first entry that is not newer
            // than the saved time.
            for (ApplicationExitInfo info : list) {
                if (info.getTimestamp() > lastRecordedTimeStamp) {
                    newPauseReasons.add(info);
                } else {
                    break;
                }
            }
            for (ApplicationExitInfo info : newPauseReasons) {
                Track.trackCounterImmediate("debug", "app_close_reason",
                    String.valueOf(info.getReason()), String.valueOf(info.getTimestamp()), "", "",
                    "", "", "");
            }
            // New Last Recorded Time
            if (newPauseReasons.size() > 0) {
                getPreferences(Context.MODE_PRIVATE).edit()
                    .putLong("PREV_DETECT_TIME_KEY", newPauseReasons.get(0).getTimestamp())
                    .apply();
            }
        }
    }

    /**
     * Registers a network callback to track DNS changes.
     */
    private void RegisterNetworkCallback() {
        // The flag keeps the same callback object from being registered twice, which the platform
        // rejects.
        if (isNetworkCallbackRegistered)
            return;

        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The flag stays false, so the next onResume tries again.
        if (cm == null)
            return;

        // Only networks that have the internet capability trigger the callback.
        NetworkRequest request =
            new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();

        try {
            cm.registerNetworkCallback(request, networkCallback, new Handler(Looper.getMainLooper()));
            isNetworkCallbackRegistered = true;
        } catch (RuntimeException e) {
            Log.d("WORDROLL", "Failed to register network callback: " + e.getMessage());
        }
    }

    /**
     * Sets the tracking id as a Firebase Crashlytics custom key.
     */
    private void SetFirebaseCustomKey() {
        // An exception is printed and not rethrown, so onCreate continues. A null or empty id
        // leaves the key unset.
        try {
            String trackingId = User.get().getTrackingId();
            if (trackingId != null && !trackingId.isEmpty()) {
                FirebaseCrashlytics.getInstance().setCustomKey("tracking_id", trackingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the network callback when app is paused.
     */
    private void UnregisterNetworkCallback() {
        // Skipped when nothing is registered, which keeps onPause from unregistering a callback
        // twice.
        if (!isNetworkCallbackRegistered)
            return;

        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return;

        try {
            cm.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            // Callback was already unregistered
            Log.d("WORDROLL", "Network callback was already unregistered");
        }
        // Cleared even when the platform reports the callback as already gone, so onResume can
        // register it again.
        isNetworkCallbackRegistered = false;
    }

    /**
     * Static entry used by the broadcast receiver.
     */
    public static void handleConnectivityChange(AppActivity appActivity) {
        appActivity.CheckCurrentConnectivityStatus();
    }
    
    /**
     * Static entry used by the network callback and by the repost to the UI thread.
     */
    public static void handleDnsChange(AppActivity appActivity) {
        appActivity.CheckCurrentDNSStatus();
    }

    /**
     * Set on each onCreate. Because it is static, it keeps the value from the most recent activity
     * instance in the process.
     */
    public static long appLaunchTime;

    public static long getAppLaunchTime() { return appLaunchTime; }

    /**
     * True between onResume and onPause.
     */
    public static boolean isVisible = false;

    /** Tracks start and minimize events for users that have no ps id yet */
    public void TrackAppFirstLaunch(String eventType) {

        // Stays empty when the lookup throws, so the event is then tracked as if no id existed.
        String psId = "";
        try {
            psId = User.get().getPsId();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.LogException(ex);
        }

        if (psId == null || psId.equals("")) {
            // Only "start" and "minimize" send a counter. Any other value does nothing. onResume
            // sends start and onPause sends minimize, so each foreground span is bracketed while
            // no id exists.
            switch (eventType) {
            case "start":
                Track.trackCounterImmediate("pii_first_launch",
                    "start", "", Util.GetNetworkOperatorName(),
                    Util.GetDeviceName(), Util.GetDeviceRam(), Util.GetDeviceId(), "", "");
                break;
            case "minimize":
                Track.trackCounterImmediate("pii_first_launch",
                    "minimize", "", Util.GetNetworkOperatorName(),
                    Util.GetDeviceName(), Util.GetDeviceRam(), Util.GetDeviceId(), "", "");
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so it is the earliest timestamp of this launch.
        appLaunchTime = PSUtil.getCurrentTimestampMs();
        super.onCreate(savedInstanceState);
        // Runs before the other helper calls here, so each helper has this activity first.
        setContexts();
        PSUtil.onCreate(savedInstanceState);
        // The launch intent goes through the same handling as later intents, so a tap that
        // cold-starts the app still reaches Unity.
        onNewIntent(getIntent());

        // Update Firebase Crashlytics with the tracking id
        SetFirebaseCustomKey();

        PrivacyPolicy.UpdateConsentInformation(this);

        // Reports exits that happened before this launch.
        ProcessAppPauseReason();
    }

    @Override
    public void onDestroy() {
        // The helpers' destroy hooks run after the superclass has handled its own destroy.
        super.onDestroy();
        PSUtil.onDestroy();
        PSDTIgniteSdkWrapper.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("WORDROLL", "New intent received " + intent.getDataString());

        // A view intent with a non-empty data query parameter is sent straight to Unity as a link.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri uri = intent.getData();
            Log.i("WORDROLL", "view action received " + uri.toString());
            Bundle linkExtras = intent.getExtras();
            String userData = uri.getQueryParameter("data");

            if (userData != null && !userData.equals("")) {
                // When the extras carry the Firebase dynamic-link key, nothing is sent here and
                // control falls through to the extras handling below.
                if (linkExtras != null && linkExtras.containsKey("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")) {
                    // Dynamic links are handled by Firebase
                } else {
                    Log.i("WORDROLL", "data received " + userData);
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                        "HandleBridgeCall",
                        Util
                            .GetCallbackToUnityData(userData,
                                "HandleDynamicLinkReceivedFromIntent")
                            .toString());
                    // Returning here skips the extras handling and super.onNewIntent.
                    return;
                }
            }
        }
        Bundle eData = intent.getExtras();
        // With no extras Unity gets the bare string noIntent, not a GetCallbackToUnityData
        // payload.
        if (eData == null) {
            Log.d("WORDROLL", "no new intent");
            Util.GetCallbackToUnityData("noIntent", "NotifDataReceiver");
            UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall",
                "noIntent");
            return;
        } else {
            JSONObject mData = new JSONObject();
            try {

                String strData;

                // The payload is either the data extra or a JSON object made from all extras. A
                // non-string extra becomes an empty string, so extras title=Hi and id=5 give
                // {"title":"Hi","id":""}.
                if (eData.containsKey("data")) {
                    strData = eData.getString("data");
                } else {

                    Iterator<String> it = eData.keySet().iterator();
                    Log.i("WORDROLL", eData.toString());

                    while (it.hasNext()) {
                        String key = it.next();
                        Log.i("WORDROLL", key);
                        mData.put(key, eData.getString(key, ""));
                    }

                    strData = mData.toString().trim();
                }

                Log.d("WORDROLL", "Intent content " + strData);
                // An empty payload returns before any parsing, tracking or Unity message.
                if (strData == null || strData == "" || strData.isEmpty()) {
                    return;
                }

                // Text that is not a JSON object throws here and is caught below, so no click is
                // tracked and nothing is sent.
                JSONObject data = new JSONObject(strData);

                // The notification manager gets the activity before the click is tracked.
                PSUnityNotificationManager.setCurrentActivity(this);
                PSUnityNotificationManager.SendNotificationTracking(strData,
                    "click",
                    "");

                Log.d("WORDROLL", "CALLING NATIVE CALLBACK MANAGER");

                // Payloads with notifAndroidClassName are local notifications and go to
                // SetLocalNotificationData. All others go to NotifDataReceiver.
                if (data.has("notifAndroidClassName")) {
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                        "HandleBridgeCall",
                        Util
                            .GetCallbackToUnityData(strData,
                                "SetLocalNotificationData")
                            .toString());

                } else {
                    Log.d("WORDROLL", "NOTIF CHECK : data sending on click is :" + strData);
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler",
                        "HandleBridgeCall",
                        Util.GetCallbackToUnityData(strData, "NotifDataReceiver")
                            .toString());
                }
                // Once a payload has been delivered, every posted notification is cleared.
                Util.GetNotificationManager().cancelAll();
            } catch (Exception ex) {
                Log.d("WORDROLL", "Error while parsing");
                ex.printStackTrace();
                Util.LogException(ex);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Balances the registration in onResume. Unregistering a receiver that is not registered
        // throws.
        this.unregisterReceiver(this.connectionBroadcastReceiver);
        UnregisterNetworkCallback();
        PSUtil.onPause();
        // Sent only while the user has no id.
        TrackAppFirstLaunch("minimize");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // CONNECTIVITY_ACTION broadcasts are received only from here until the next onPause.
        this.registerReceiver(this.connectionBroadcastReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        RegisterNetworkCallback();
        PSUtil.onResume();
        
        // Tracked before pending counters are synced, so a start event can go out in the same
        // sync.
        TrackAppFirstLaunch("start");
        try {
            // A sync failure is logged, so the rest of resume still runs.
            Track.get().SyncPendingImmediateTracking();
        } catch (Exception ex) {
            Util.LogException(ex);
        }
        // Saved callbacks are loaded from file before they are executed.
        WriteableCallBackInfo.getListOfCallBacksFromFile();
        WriteableCallBackInfo.executeListOfCallBacks();
    }

    @Override
    public void onStart() {
        super.onStart();
        PSUtil.onStart();
        PSDTIgniteSdkWrapper.onStart(this);
        // Counted on every start, not only the first launch.
        Track.trackCounterImmediate("session", "app_launch_native", "", "", "", "", "", "", "");
    }

    @Override
    public void onStop() {
        // PSUtil stops before the superclass and the Ignite wrapper after it.
        PSUtil.onStop();
        super.onStop();
        PSDTIgniteSdkWrapper.onStop(this);
    }

    @Override
    public void onUnityPlayerQuitted() {
        super.onUnityPlayerQuitted();
        // Ends the whole process once the Unity player has quit.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            // Every key, touch or trackball interaction is forwarded as a JSON action. Errors are
            // only logged, so input handling goes on.
            UnityAdmonMediation.Companion.getInstance().onAction(
                "{\"action\":\"onUserInteraction\"}");
        } catch (Exception e) {
            Util.LogException(e);
        }
    }

    /** Sets the contexts for the various helper functions */
    public void setContexts() {
        // Each helper is given this activity in turn. LocalNotificationService is given it both as
        // activity and as context, and the Ignite wrapper's create hook also runs here.
        Util.setActivity(this);
        User.setContext(this);
        InstallReferrer.setInstallConnectionContext(this);
        PSUtil.init(this);
        NotificationBuilder.setContext(this);
        XPromoUtil.setActivity(this);
        Track.setContext(this);
        SupportUserInfo.setContext(this);
        ImagePickService.setActivity(this);
        TextToSpeechService.setActivity(this);
        NotificationPermissionHandler.Initialize(this);
        LocalNotificationService.setActivity(this);
        LocalNotificationService.setContext(this);
        PSDTIgniteSdkWrapper.onCreate(this);
    }
}
