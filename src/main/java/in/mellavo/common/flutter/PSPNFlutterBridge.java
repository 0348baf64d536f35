/*
 * Dispatches method-channel calls from Dart to native game and utility code by method name. Each
 * recognised case reads its named arguments and calls the matching GameSpecific, PSPNGameSpecific,
 * PSUtil or XPromoIgniteHandler method. Except for "dtignite", which hands the result to
 * XPromoIgniteHandler, each case replies through result itself. The boolean return tells the
 * caller whether the name was recognised. Unknown names return false without touching result, so
 * the caller must reply for them.
 */
package in.mellavo.common.flutter;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;
import in.mellavo.pspn.XPromoIgniteHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class PSPNFlutterBridge {

    private static final String CLASS_NAME = "PspnFlutterBridge";


    public static boolean handleDartCall( MethodCall call, MethodChannel.Result result) {

        String method = call.method;
        // Only the default branch clears this flag.
        boolean isDartMethodHandled = true;

        switch (method) {
            case "onPspnModuleInteracted":

                Log.d("TAG", "QC LOG  native side called onPSPNMOduleInteracted");

                String m = call.argument("method");
                String args = call.argument("args");

                // The module's method name and arguments are passed on as strings, tagged with
                // this class's name.
                GameSpecific.sendCallBack(CLASS_NAME, m, args);
                result.success(null);
                break;


            case "shareDataBetweenGames":
                String allGamesData = call.argument("allGamesData");
                String crossGameProgress = call.argument("crossGameProgress");
                PSPNGameSpecific.shareDataBetweenGames(allGamesData, crossGameProgress);

                result.success(null);
                break;

            case "gettingSharedData":
                String androidBundleIds = call.argument("androidBundleIds");
                String androidGameIds = call.argument("androidGameIds");
                PSPNGameSpecific.gettingSharedData(androidBundleIds, androidGameIds);
                result.success(null);
                break;

            case "getInstalledApps":
                String bundleIds = call.argument("bundleIds");
                // bundleIds and gameIds are parallel comma-separated lists matched by position,
                // and the -1 limit keeps trailing empty entries so positions stay aligned. For
                // example, bundleIds "a,b" and gameIds "1,2" with only b installed reply with
                // ["2"].
                String []gameBundleIds = bundleIds.split(",", -1);
                String gameIds = call.argument("gameIds");
                String []parseGameIds = gameIds.split(",", -1);
                List<String> installedAppGameIds = new ArrayList<String>();
                for (int i=0; i<gameBundleIds.length; i++) {
                    boolean appInstalled = PSUtil.isAppInstalled(gameBundleIds[i]);
                    if (appInstalled) {
                        installedAppGameIds.add(parseGameIds[i]);
                    }
                }
                // The reply lists the game ids whose bundles are installed, in input order, and
                // may be empty.
                result.success(installedAppGameIds);
                break;

            case "updateQuestNotifs":
                // All three arguments must be present, since each is unboxed into a primitive.
                int dailyQuestUnlockTime = call.argument("dailyQuestUnlockTime");
                boolean shouldShowDailyQuestNotif = call.argument("shouldShowDailyQuestNotif");
                boolean isDailyQuestCompleted = call.argument("isDailyQuestCompleted");
                PSPNGameSpecific.saveNotifData(dailyQuestUnlockTime, shouldShowDailyQuestNotif, isDailyQuestCompleted);
                result.success(null);
                break;

            case "launchAnotherApp":
                String appBundleId = call.argument("bundleId");
                PSUtil.launchAnotherGame(appBundleId);
                result.success(null);
                break;

            case "launchUrl":
                String url = call.argument("url");
                PSUtil.openUrl(url);
                result.success(null);
                break;

            case "dtignite":
                // Calls of the Ignite popup module, named like the controller its messages carry.
                XPromoIgniteHandler.handleDartCall(call, result);
                break;

            default:
                isDartMethodHandled = false;

        }
        return isDartMethodHandled;
    }

}
