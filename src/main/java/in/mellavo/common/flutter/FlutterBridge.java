/*
 * Connects the host Android activity to an embedded Flutter engine and to a Unity player. init
 * starts the engine and caches it. It then sets up a method channel that answers Dart calls by
 * dispatching to native helpers, and a string message channel that pushes JSON payloads into Dart.
 * Outgoing payloads either go over the message channel on the UI thread or open
 * FlutterViewActivity. Before the channels exist they are dropped or held in a static queue, which
 * is drained one item per second once the channels come up, with a config payload built from the
 * current user placed first. Static banner flags travel with queued activity sends and are exposed
 * through public getters.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;

import library.PrivacyPolicy;
import library.SupportUserInfo;
import library.Track;
import library.User;

import org.json.JSONObject;

import velvinix.Util;

public class FlutterBridge {

    public static final String TAG = "FlutterBridge";
    /**
     * Key under which init stores the engine in FlutterEngineCache; initializeChannels looks the
     * engine up again by this same key.
     */
    static final String FLUTTER_ENGINE_ID = "ps_flutter_engine";
    public static FlutterEngine flutterEngine;
    /**
     * Channel names must match the ones registered on the Dart side, or messages and calls reach
     * no handler.
     */
    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";

    private static MethodChannel _methodChannel;
    private static BasicMessageChannel<String> _messageChannel;
    /**
     * Gates every send; set once in initializeChannels and not cleared anywhere in this class.
     */
    private static Boolean _channelsInitialized = false;
    /**
     * Pending sends held until channels exist; created lazily by addToCriticalQueue and emptied
     * item by item by processCriticalQueue.
     */
    private static ArrayList<FlutterCriticalQueue> criticalQueue=null;
    private static boolean shouldShowBanner = false;
    /**
     * While true, any send that opens an activity clears shouldShowBanner; the four-argument
     * overload turns this off only for its own call so that its flag survives.
     */
    private static boolean shouldResetBannerStatus = true;
    private static boolean flutterBannerPositionTop = false;

    public static Activity activity;

    /**
     * Must run before anything else: it starts the default Dart entrypoint, caches the engine,
     * then builds the channels and starts flushing the queue.
     */
    public static void init(Activity activity) {
        Log.i(TAG,"flutter - engine is initialized from Java");
        FlutterBridge.activity = activity;
        flutterEngine = new FlutterEngine(FlutterBridge.activity);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, flutterEngine);

        initializeChannels();
    }

    /**
     * When channels are not yet up the payload is only logged and dropped; callers that must not
     * lose it use the three-argument overload with queueing on.
     */
    public static void sendDataToFlutterModule(String params, boolean shouldStartNewActivity) {
        if (shouldResetBannerStatus && shouldStartNewActivity)
        {
            shouldShowBanner = false;
        }

        if (!_channelsInitialized) {
            Log.i(TAG, "Channels not yet initialized. Message not sent. Message=" + params);
            return;
        }

        if (shouldStartNewActivity) {
            // Activity sends hand the payload to FlutterViewActivity instead of the message
            // channel.
            FlutterViewActivity.startActivity(activity, params);
        } else {
            // Platform channel messages have to be sent from the Android main thread, hence the
            // hop through runOnUiThread.
            activity.runOnUiThread(() -> _messageChannel.send(params));
        }
    }

    /**
     * Queued items go to the end of the list, behind the config payload that initializeChannels
     * later inserts at the front, and keep the banner flag current at queue time.
     */
    public static void sendDataToFlutterModule(String params, boolean shouldStartNewActivity, boolean shouldQueueIfChannelsNotInit) {
        if (shouldResetBannerStatus && shouldStartNewActivity)
        {
            shouldShowBanner = false;
        }

        // With queueing off this behaves exactly like the two-argument form, including dropping
        // when channels are down.
        if (shouldQueueIfChannelsNotInit && !_channelsInitialized)
        {
            addToCriticalQueue(params, shouldStartNewActivity, false);
        }
        else
        {
            sendDataToFlutterModule(params, shouldStartNewActivity);
        }
    }

    /**
     * Example: shouldShowBanner=true with shouldStartNewActivity=true sets the flag, the nested
     * reset is skipped because shouldResetBannerStatus is false, so getShouldShowBanner returns
     * true afterwards; only the reset switch is restored.
     */
    public static void sendDataToFlutterModule(String params, boolean shouldStartNewActivity,
                                               boolean shouldQueueIfChannelsNotInit, boolean shouldShowBanner) {
        FlutterBridge.shouldShowBanner = shouldShowBanner;
        shouldResetBannerStatus = false;
        sendDataToFlutterModule(params, shouldStartNewActivity, shouldQueueIfChannelsNotInit);
        shouldResetBannerStatus = true;
    }

    /**
     * Payload holds route, action and appActive; put failures are swallowed, so a partly filled
     * object can still be sent. No queueing, so it is lost before channels are ready.
     */
    public static void sendStateToFlutterModule(String route, String action) {
        JSONObject me = new JSONObject();
        try {
            me.put("route", route);
            me.put("action", action);
            me.put("appActive",PSUtil.isOnAnyAppActivity());
        } catch (Exception e) {

        }
        sendDataToFlutterModule(me.toString(), false);
    }

    /**
     * Builds the same payload as sendStateToFlutterModule and sends it the same way.
     */
    public static void sendFlutterStateToFlutterModule(String route, String action) {
        JSONObject me = new JSONObject();
        try {
            me.put("route", route);
            me.put("action", action);
            me.put("appActive",PSUtil.isOnAnyAppActivity());
        } catch (Exception e) {

        }
        sendDataToFlutterModule(me.toString(), false);
    }

    /**
     * Sends queued items one per second through a CountDownTimer; does nothing when the queue is
     * null or empty.
     */
    private static void processCriticalQueue() {
        if (criticalQueue != null && criticalQueue.size() > 0) {
            // Five seconds of slack beyond one per item: with 2 items the timer runs 7000 ms, the
            // items go out around the 1 s and 2 s ticks, and later ticks and onFinish find the
            // iterator exhausted.
            long timer = (criticalQueue.size() + 5) * 1000;
            Iterator<FlutterCriticalQueue> iter = criticalQueue.iterator();

            new CountDownTimer(timer, 1000) {
                private boolean _firstTickFlag = false;
                public void onTick(long millisUntilFinished) {
                    // The first onTick fires as the timer starts; skipping it delays the first
                    // send by one second.
                    if (_firstTickFlag) {
                        action();
                    }
                    _firstTickFlag = true;
                }

                public void onFinish() {
                    action();
                }

                private void action() {
                    // The hasNext check turns the surplus ticks into no-ops.
                    if (iter.hasNext()) {
                        FlutterCriticalQueue item = iter.next();
                        Log.i(TAG, "Processing Critical Queue params=" + item.params);
                        // Channels are ready by now, so the send goes out immediately, with the
                        // banner flag recorded when the item was queued.
                        sendDataToFlutterModule(item.params, item.isActivity, false,
                                item.isActivity ? item.showBanner : shouldShowBanner);
                        // Removing through the iterator shrinks criticalQueue as each item is
                        // sent.
                        iter.remove();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns false only when init has not created an engine; later calls return true without
     * rebuilding anything.
     */
    private static Boolean initializeChannels() {
        if (flutterEngine == null) {
            Log.e(TAG, "Channels being initialized before FlutterEngine, ensure FlutterBridge.init is called first");
            return false;
        }

        Log.i(TAG, "Attempting to initialize flutter channels");
        if (_channelsInitialized) {
            return true;
        }

        // The local shadows the field and holds the cached engine's DartExecutor, on which both
        // channels are built.
        final DartExecutor flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID).getDartExecutor();
        _methodChannel = new MethodChannel(flutterEngine, FLUTTER_METHOD_CHANNEL);
        _messageChannel = new BasicMessageChannel<>(flutterEngine, FLUTTER_MESSAGE_CHANNEL, StringCodec.INSTANCE);

        // In the try blocks, helper exceptions become result.error with code "Exception" and the
        // exception's message.
        _methodChannel.setMethodCallHandler((methodCall, result) -> {
            String cmd = methodCall.method;
            Log.i(TAG, "On method call triggered:" + cmd);

            switch (cmd) {
                case "initializeCustomView":
                    FlutterViewActivity.startActivity(activity, "");
                    result.success(null);
                    break;
                case "showNativeToast":
                    String msg = methodCall.argument("msg");
                    PSUtil.showMessage(msg);
                    result.success(null);
                    break;
                case "getBatteryLevel":
                    int batteryLevel = PSUtil.getBatteryLevel();
                    // A level of -1 is mapped to an UNAVAILABLE error instead of being returned as
                    // a number.
                    if (batteryLevel != -1) {
                        result.success(batteryLevel);
                    } else {
                        result.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                    break;
                case "updateNameEmail":
                    String name = methodCall.argument("name");
                    String email = methodCall.argument("email");
                    try {
                        SupportUserInfo.get();
                        SupportUserInfo.updateNameEmail(name, email);
                        result.success(1);
                    } catch (Exception ex) {
                        result.error("Exception", ex.getMessage(), null);
                    }
                    break;
                case "updateChosenCountry":
                    String cc = methodCall.argument("cc");
                    try {
                        PrivacyPolicy.updateChosenCountry(cc);
                        result.success(1);
                    } catch (Exception ex) {
                        result.error("Exception", ex.getMessage(), null);
                    }
                    break;
                case "updateAgeRange":
                    String cmin = methodCall.argument("cmin");
                    String cmax = methodCall.argument("cmax");
                    try {
                        PrivacyPolicy.updateAgeRange(cmin, cmax);
                        result.success(1);
                    } catch (Exception ex) {
                        result.error("Exception", ex.getMessage(), null);
                    }
                    break;
                case "acceptPrivacyPolicy":
                    try {
                        PrivacyPolicy.acceptPrivacyPolicy();
                        result.success(1);
                    } catch (Exception ex) {
                        result.error("Exception", ex.getMessage(), null);
                    }
                    break;
                case "sendTrackingFlutter":
                    String k = methodCall.argument("k");
                    String p = methodCall.argument("p");
                    String c = methodCall.argument("c");
                    String o = methodCall.argument("o");
                    String f = methodCall.argument("f");
                    String g = methodCall.argument("g");
                    String s = methodCall.argument("s");
                    String co = methodCall.argument("co");
                    String app = methodCall.argument("app");
                    // Missing s and app become empty strings and a missing or empty co becomes
                    // "1"; the other arguments are passed on as received, null included.
                    if (s == null) {s = "";}
                    if (co == null || co.equals("")) { co = "1"; }
                    if (app == null) { app = "";}
                    try {
                        Track.trackCounterImmediate(k, p, c, o, f, g, s, co, app);
                        result.success(1);
                    } catch (Exception ex) {
                        result.error("Exception", ex.getMessage(), null);
                    }
                    break;
                case "mopub":
                    boolean isMopubHandled = PSPrivacy.handleMoPubDartCall(methodCall);
                    Log.i(TAG,"Handling dart call for mopub:" + isMopubHandled);
                    // The boolean from PSPrivacy is returned to Dart as the call's result.
                    result.success(isMopubHandled);
                    break;
                case "data_privacy":
                    try
                    {
                        // The arguments are forwarded in their string form, whatever type Dart
                        // sent.
                        PSPrivacy.sendDataPrivacyStatesToGame(methodCall.arguments.toString());
                        result.success(1);
                    }
                    catch (Exception e)
                    {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "contacts":
                    //forwarded to Unity, then answered so the Dart call completes
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall",
                            Util.GetCallbackToUnityData(methodCall.arguments.toString(), "SaveContactsData").toString());
                    result.success(1);
                    break;
                case "matchmaking":
                    //forwarded to Unity, no reply to dart
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall",
                            Util.GetCallbackToUnityData(methodCall.arguments.toString(), "SaveMatchMakingData").toString());
                    break;
                case "LetterRush":
                case "Boggle":
                case "PSContent":
                case "LetterHunt":
                    //nothing to do for these routes
                    break;
                default:
                    // Unlisted methods are offered to PSPNFlutterBridge, which receives result
                    // too; only when it reports false is the call marked not implemented.
                    boolean isPNHandled = PSPNFlutterBridge.handleDartCall(methodCall, result);
                    if (!isPNHandled) {
                        result.notImplemented();
                    }
                    break;
            }
        });

        // Set before the config is queued, so the sends made later by processCriticalQueue pass
        // the channel check.
        _channelsInitialized = true;

        JSONObject configData = new JSONObject();
        try {
            // If User.get or a getter throws, the exception is swallowed and the keys already put
            // still go out; values are concatenated with "" so a null field arrives as the text
            // "null".
            User currentUser = User.get();

            configData.put("route", "config");
            configData.put("g", "20");
            configData.put("c", "0");
            configData.put("pi", "" + currentUser.getPsId());
            configData.put("email", "" + currentUser.getEmail());
            configData.put("createdAt", "" + currentUser.getCreated());
            configData.put("tr",""+ currentUser.getTrackingId());
            configData.put("gi",""+ currentUser.getGameUserInfoHash());
        } catch (Exception e) {}

        // Inserted at index 0 so the config reaches Dart before any payload queued earlier.
        addToCriticalQueue(configData.toString(),false,true);
        processCriticalQueue();

        return true;
    }

    /**
     * Records the current shouldShowBanner; processCriticalQueue reads it back only for activity
     * items.
     */
    private static void addToCriticalQueue(String params, boolean isActivity, boolean addAtStart) {
        FlutterCriticalQueue item = new FlutterCriticalQueue(params,isActivity);
        item.showBanner = shouldShowBanner;
        if (criticalQueue==null) {
            criticalQueue = new ArrayList<>();
        }
        if (addAtStart) {
            criticalQueue.add(0,item);
        } else {
            criticalQueue.add(item);
        }

    }

    public static boolean getShouldShowBanner()
    {
        return shouldShowBanner;
    }

    /**
     * One pending send: its payload, whether it opens FlutterViewActivity, and the banner flag at
     * queue time.
     */
    public static class FlutterCriticalQueue {
        public String params;
        public boolean isActivity;
        public boolean showBanner;

        FlutterCriticalQueue(String params, Boolean isActivity) {
            this.params = params;
            this.isActivity = isActivity;
        }
    }

    /**
     * Only stored here; within this class it is read solely through getFlutterBannerPositionTop.
     */
    public static void setFlutterBannerPositionTop(boolean isFlutterBannerTop)
    {
        flutterBannerPositionTop = isFlutterBannerTop;
    }

    public static boolean getFlutterBannerPositionTop()
    {
        return flutterBannerPositionTop;
    }
}
