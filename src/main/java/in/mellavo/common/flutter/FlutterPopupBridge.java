package in.mellavo.common.flutter;

import android.app.Activity;
import android.util.Log;

import in.mellavo.common.PSUtil;

/**
 * The popup module's engine, run by a FlutterEngineOperator that opens FlutterPopupActivity.
 * Messages sent before the engine exists are dropped, or queued when the caller asks, and are
 * replayed after the config once the engine starts.
 */
public class FlutterPopupBridge {
    private static final String TAG = "FlutterBridge";
    static final String FLUTTER_POPUP_ENGINE_ID = "ps_flutter_popup_engine";

    private static final FlutterChannelCriticalQueue channelQueue = new FlutterChannelCriticalQueue();
    private static FlutterEngineOperator engineOperator = null;

    public static void initializePopupEngine() {
        if (engineOperator != null) {
            return;
        }
        Activity activity = PSUtil.getActivity();
        if (activity == null) {
            Log.e(TAG, "Popup engine needs the activity that PSUtil.init sets");
            return;
        }
        engineOperator = new FlutterEngineOperator(activity,
                new FlutterEngineInfo(activity, FLUTTER_POPUP_ENGINE_ID), channelQueue, FlutterPopupActivity.class);
    }

    public static void sendDataToPopupModule(String params, boolean shouldStartNewActivity, boolean shouldQueueIfChannelsNotInit) {
        if (engineOperator != null) {
            engineOperator.sendData(params, shouldStartNewActivity);
        } else if (shouldQueueIfChannelsNotInit) {
            channelQueue.addToQueue(params, shouldStartNewActivity, false);
        } else {
            Log.i(TAG, "Popup channels not yet initialized. Message not sent. Message=" + params);
        }
    }
}
