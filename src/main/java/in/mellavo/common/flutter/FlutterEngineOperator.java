/*
 * Bridges a Flutter engine and native code: it answers method calls from Dart by name and sends
 * string payloads back, either as messages on a string message channel or by launching an activity
 * class through reflection. The constructor sets up both channels, puts a config payload with game
 * and user fields at the front of the shared critical queue, and starts draining that queue with
 * this object as processor. Each queued entry then reaches sendData about a second apart.
 * FlutterPopupActivity uses getEngine to host its screen on the same engine and sendData to
 * deliver its start params.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import in.mellavo.Constants;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;
import in.mellavo.crux.compliance.ComplianceBridge;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import library.PrivacyPolicy;
import library.SupportUserInfo;
import library.Track;
import library.User;

import org.json.JSONObject;

import velvinix.Util;

public class FlutterEngineOperator implements FlutterChannelCriticalQueue.QueueProcessor {

    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";
    private final Activity activity;
    private final FlutterEngineInfo engineInfo;
    private BasicMessageChannel<String> messageChannel;
    private MethodChannel methodChannel;
    private final FlutterChannelCriticalQueue channelQueue;
    /**
     * Class whose public static startActivity(Context, FlutterEngineOperator, String) is called by
     * reflection for activity entries; FlutterPopupActivity has that signature.
     */
    private final Class<?> viewClass;

    public FlutterEngineOperator(Activity activity, FlutterEngineInfo engineInfo,
                                 FlutterChannelCriticalQueue channelQueue, Class<?> viewClass) {
        this.activity = activity;
        this.engineInfo = engineInfo;
        this.channelQueue = channelQueue;
        this.viewClass = viewClass;
        // Runs last so that all fields, channelQueue included, are set before the queue is
        // drained.
        initializeChannels();
    }

    private void invokeActivityStart(String args) {
        try {
            Method activityStart = viewClass.getMethod("startActivity", Context.class, FlutterEngineOperator.class, String.class);
            // The receiver is null because the method is static. Any failure, such as a missing
            // method, is swallowed and no activity starts.
            activityStart.invoke(null, activity, this, args);
        } catch (Exception e) {
        }
    }

    public FlutterEngine getEngine() {
        return engineInfo.getEngine();
    }

    /**
     * Both channels use the engine's Dart executor as messenger; the names must match the ones the
     * Dart side listens on.
     */
    public void initializeChannels() {
        DartExecutor messenger = engineInfo.getEngine().getDartExecutor();
        methodChannel = new MethodChannel(messenger, FLUTTER_METHOD_CHANNEL);
        messageChannel = new BasicMessageChannel<>(messenger, FLUTTER_MESSAGE_CHANNEL, StringCodec.INSTANCE);
        methodChannel.setMethodCallHandler((call, result) -> {
            String method = call.method;
            Log.i("FlutterBridge", "On method call triggered:" + method);
            // Each branch answers the call exactly once with success, error or notImplemented; the
            // default branch leaves the answer to the bridge when the bridge reports the call
            // handled.
            switch (method)
            {
                // first party flutter calls
                case "getBatteryLevel":
                {
                    int batteryLevel = PSUtil.getBatteryLevel();
                    // PSUtil returns -1 when it has no reading, so Dart gets an UNAVAILABLE error
                    // instead of a number.
                    if (batteryLevel != -1) {
                        result.success(batteryLevel);
                    } else {
                        result.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                }
                break;
                case "mopub":
                {
                    boolean dartCall = PSPrivacy.handleMoPubDartCall(call);
                    Log.i("FlutterBridge", "Handling dart call for mopub:" + dartCall);
                    result.success(dartCall);
                }
                break;
                case "data_privacy":
                {
                    try {
                        // Null arguments throw here and come back as an error, like any other
                        // exception from the call.
                        PSPrivacy.sendDataPrivacyStatesToGame(call.arguments.toString());
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }
                break;
                case "sendTrackingFlutter": {
                    String category = null, param = null, val = null, op = null, freq = null, group = null, source = null, cts = null, apps = null;
                    category = call.argument("k");
                    param = call.argument("p");
                    val = call.argument("c");
                    op = call.argument("o");
                    freq = call.argument("f");
                    group = call.argument("g");
                    source = call.argument("s");
                    cts = call.argument("co");
                    apps = call.argument("app");
                    // Missing s and app values become empty strings, and a missing or empty co
                    // becomes "1"; the other keys are passed on as they came, null included.
                    if (source == null) {
                        source = "";
                    }
                    if (cts == null || cts.equals("")) {
                        cts = "1";
                    }
                    if (apps == null) {
                        apps = "";
                    }
                    try {
                        Track.trackCounterImmediate(category, param, val, op, freq, group, source, cts, apps);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }
                break;
                case "openPrivacySettings":
                {
                    try {
                        // Closes the Flutter screen first, then shows the consent second layer 100
                        // ms later on the scheduler's own thread. shutdown only stops new tasks,
                        // so the task already scheduled still runs, and Dart gets success before
                        // it does.
                        SupportUserInfo.closeFlutterApp();
                        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                        scheduler.schedule(
                                () -> ComplianceBridge.showCMPSecondLayer(), 100, TimeUnit.MILLISECONDS);
                        scheduler.shutdown();
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }
                break;
                case "contacts":
                {
                    // send this to unity
                    String params = call.arguments.toString();
                    // The raw arguments string is wrapped with the SaveContactsData callback name
                    // and sent to the Unity object NativeCallbackHandler.
                    JSONObject obj = Util.GetCallbackToUnityData(params, "SaveContactsData");
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", obj.toString());
                    result.success(1);
                }
                break;
                case "showNativeToast":
                {
                    String messageToShow = call.argument("msg");
                    PSUtil.showMessage(messageToShow);
                    result.success(null);
                }
                break;
                case "acceptPrivacyPolicy":
                {
                    try {
                        PrivacyPolicy.acceptPrivacyPolicy();
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }
                break;
                case "updateNameEmail":
                {
                    String name = call.argument("name");
                    String email = call.argument("email");
                    try {
                        SupportUserInfo.get().updateNameEmail(name, email);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }
                break;
                case "updateAgeRange":
                {
                    String cmin = call.argument("cmin");
                    String cmax = call.argument("cmax");
                    try {
                        PrivacyPolicy.updateAgeRange(cmin, cmax);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }
                break;
                case "updateChosenCountry":
                {
                    String cc = call.argument("cc");
                    try {
                        PrivacyPolicy.updateChosenCountry(cc);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                }

                break;
                case "initializeCustomView":
                {
                    // Starts an activity entry with empty params. With FlutterPopupActivity as
                    // viewClass, the popup opens but sends no message, since it skips empty
                    // params.
                    sendData("", true);
                    result.success(null);
                }
                break;
                default:
                {
                    // remaining calls go to the PSPN bridge
                    boolean dartCall = PSPNFlutterBridge.handleDartCall(call, result);
                    if (!dartCall) {
                        result.notImplemented();
                    }
                }
                break;
            }
        });
        // always inject the config call at the front of the queue
        JSONObject config = new JSONObject();
        // Each value is turned into a string with "" +, so a null field is sent as the text null.
        // If a step fails partway, the keys already put are kept and the payload is still queued.
        try {
            User user = User.get();
            config.put("route", "config");
            config.put("g", "" + Constants.GAME_ID);
            config.put("c", "0");
            config.put("pi", "" + user.getPsId());
            config.put("email", "" + user.getEmail());
            config.put("createdAt", "" + user.getCreated());
            config.put("tr", "" + user.getTrackingId());
            config.put("gi", "" + user.getGameUserInfoHash());
        } catch (Exception e) { }
        // Not an activity entry and prepended, so it goes out as a channel message before anything
        // queued earlier.
        channelQueue.addToQueue(config.toString(), false, true);
        // Starts the timer only when the queue has entries, which holds here because the config
        // entry was just added.
        channelQueue.processQueue(this);
    }
    @Override
    public void process(FlutterChannelCriticalQueue.CriticalInfo criticalInfo) {
        // Called by the queue timer for each entry in order.
        sendData(criticalInfo.params, criticalInfo.isActivity);
    }
    public void sendData(String params, boolean isActivity) {
        if (isActivity) {
            invokeActivityStart(params);
        } else {
            // Posted to the UI thread because callers may run on other threads, and Flutter
            // platform channels must be used on the main thread.
            activity.runOnUiThread(() -> messageChannel.send(params));
        }
    }
}
