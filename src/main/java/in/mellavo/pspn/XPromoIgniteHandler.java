/*
 * Coordinates cross-promotion installs between Dart method calls and a Flutter popup module.
 * handleDartCall splits a comma-separated argument string and dispatches on the method name.
 * startInstall either launches a blacklisted package or opens its store page, or it starts a
 * tracked install and asks the popup to show it. updateInstallState pushes install progress to the
 * popup and clears packages that have finished. A view asked for before the popup reports a
 * successful init is held in one pending slot and shown once init succeeds. All state is static
 * and shared by these methods.
 */
package in.mellavo.pspn;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSDTXPromoInstalls;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterPopupBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class XPromoIgniteHandler {
    public static final String MSG_OFFLINE_ERROR = "Looks like you’re not connected to the internet. Please try again when you’re online.";
    public static final String MSG_DOWNLOAD_AWAITED = "Another download in progress";
    public static final String MSG_DOWNLOAD_QUEUED = "Download already queued";

    /**
     * These phase codes are sent to the popup as stateInfo.phase. Only DOWNLOADING and INSTALLING
     * are remembered per package, and INSTALLED or FAILED ends tracking of that package.
     */
    public static final int PHASE_SCHEDULED = -1;
    public static final int PHASE_DOWNLOADING = 0;
    public static final int PHASE_INSTALLING = 1;
    public static final int PHASE_INSTALLED = 2;
    public static final int PHASE_FAILED = 3;
    public static final int PROGRESS_UNKNOWN = -1;

    public static final int INIT_STATUS_UNKNOWN = -1;
    public static final int INIT_STATUS_FAIL = 0;
    public static final int INIT_STATUS_SUCCESS = 1;
    public static final int DEFAULT_AUTO_CLOSE_DURATION = 0;

    private static final String FLUTTER_ROUTE = "pspn";
    private static final String FLUTTER_CONTROLLER = "dtignite";
    private static final String FLUTTER_ACTION_INIT = "init";
    private static final String FLUTTER_ACTION_VIEW = "view";
    private static final String FLUTTER_ACTION_UPDATE = "update";
    public static final String TRACK_XPROMO = "Xpromo";
    public static final String TRACK_STI_V2 = "sti_v2";

    /**
     * Packages whose install was started and has not yet been reported installed or failed.
     */
    private static Set<String> activeInstallations = new HashSet<>();
    /**
     * Maps each package name to a tag that is joined into the tracking event names in
     * startInstall.
     */
    private static Map<String, String> blacklistedPackages = new HashMap<>();
    private static Map<String, Integer> lastProgressPhase = new HashMap<>();
    private static boolean isIgniteConnected = false;
    private static boolean isModalInitialized = false;
    private static String packagesEncoded = "";
    private static JSONObject pendingViewParams;

    public static void cancelTask(String packageName, String taskId) {
        // packageName is not used; only the task id is passed on.
        PSDTXPromoInstalls.cancelTask(taskId);
    }

    public static String getAvailablePackages() {
        return packagesEncoded;
    }

    public static boolean getIgniteConnectionStatus() {
        return isIgniteConnected;
    }

    public static Integer getLastProgressPhase(String packageName) {
        if (lastProgressPhase.containsKey(packageName))
            return lastProgressPhase.get(packageName);
        else return -1;
    }

    public static void handleDartCall(MethodCall call, MethodChannel.Result result) {
        String method = call.argument("method");
        String args = call.argument("args");
        // The -1 limit keeps trailing empty fields, so "a,b," gives three params. A null args or
        // method throws before any result is sent.
        String[] params = args.split(",", -1);
        switch (method) {
            case "packagesAvailable":
                result.success(packagesEncoded);
                break;
            case "connectionStatus":
                result.success(isIgniteConnected);
                break;
            case "startInstall":
                // At least packageName, trackingId, reward, isLongPress and hasXtraTrack are
                // needed. With exactly five params, params[5] throws
                // ArrayIndexOutOfBoundsException, which is caught, and the default duration is
                // kept.
                if (params.length >= 5) {
                    boolean isLongPress = Boolean.parseBoolean(params[3]);
                    boolean hasXtraTrack = Boolean.parseBoolean(params[4]);
                    // the duration is optional and falls back to the default
                    int closeDuration = DEFAULT_AUTO_CLOSE_DURATION;
                    try {
                        closeDuration = Integer.parseInt(params[5]);
                    } catch (Exception ignored) {

                    }
                    startInstall(params[0], params[1], params[2], isLongPress, hasXtraTrack, closeDuration);
                }
                // Success is reported even when too few params meant no install was started.
                result.success(true);
                break;
            case "cancelTask":
                if (params.length >= 2) {
                    cancelTask(params[0], params[1]);
                }
                result.success(true);
                break;
            case "initStatus":
                if (params.length >= 1) {
                    int status = INIT_STATUS_UNKNOWN;
                    try {
                        status = Integer.parseInt(params[0]);
                    } catch (Exception ignored) {

                    }
                    handleInitStatus(status);
                }
                result.success(null);
                break;
            case "initModalView":
                // There is no length check here because split always returns at least one element:
                // an empty args gives params[0] as "".
                initModalView(params[0]);
                result.success(null);
                break;
            case "updateBlacklist":
                updateBlacklistedPackages(args);
                result.success(null);
                break;
        }
    }

    private static void handleInitStatus(int status) {
        // Only success releases the held view. Failure or an unknown status leaves
        // isModalInitialized false and keeps the pending view.
        if (status == INIT_STATUS_SUCCESS) {
            isModalInitialized = true;
            if (pendingViewParams != null) {
                showModalPopup(pendingViewParams);
                // The field is cleared after showModalPopup, which sends at once because
                // isModalInitialized is now true.
                pendingViewParams = null;
            }
        }
    }

    public static void initModalView(String env) {
        FlutterPopupBridge.initializePopupEngine();
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE);
            data.put("controller", FLUTTER_CONTROLLER);
            data.put("action", FLUTTER_ACTION_INIT);
            JSONObject initParams = new JSONObject();
            initParams.put("isTablet", PSUtil.isTablet());
            initParams.put("env", env);
            initParams.put("gameId", PSPNGameSpecific.GAME_ID);
            data.put("initParams", initParams);
            FlutterPopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception ignored) {

        }
    }

    public static void setAvailablePackages(List<String> packageNames) {
        // An empty list gives "".
        packagesEncoded = String.join(",", packageNames);
    }

    public static void setIgniteConnectionStatus(boolean status) {
        isIgniteConnected = status;
    }

    private static void showModalPopup(JSONObject viewParams) {
        try {
            // Before init only the first request is held, and later ones are dropped until that
            // one has been shown.
            if (!isModalInitialized) {
                if (pendingViewParams != null)
                    return;
                pendingViewParams = viewParams;
            } else {
                JSONObject data = new JSONObject();
                data.put("route", FLUTTER_ROUTE);
                data.put("controller", FLUTTER_CONTROLLER);
                data.put("action", FLUTTER_ACTION_VIEW);
                data.put("viewParams", viewParams);
                FlutterPopupBridge.sendDataToPopupModule(data.toString(), false, true);
            }
        } catch (Exception ignored) {

        }
    }

    public static void startInstall(String packageName, String trackingId, String reward, boolean isLongPress, boolean hasXtraTrack, int closeDuration) {
        // Tracking fields: a long press gives "modal", anything else "other". extra is "1" with
        // hasXtraTrack and "2" without.
        String track = isLongPress ? "modal" : "other";
        String extra = hasXtraTrack ? "1" : "2";
        // Blacklisted packages skip the install flow. Installed ones are launched and the rest
        // open the store listing, with the tag in the event name: tag "x" gives "gp_installed_x".
        if (blacklistedPackages.containsKey(packageName)) {
            if (PSUtil.isAppInstalled(packageName)) {
                trackStiActions("gp_installed_" + blacklistedPackages.get(packageName), trackingId, track, extra, packageName);
                PSUtil.launchAnotherGame(packageName);
            } else {
                trackStiActions("gp_fallback_" + blacklistedPackages.get(packageName), trackingId, track, extra, packageName);
                PSUtil.openUrl("market://details?id=" + packageName);
            }
            return;
        }
        if (!PSUtil.isOnline()) {
            PSUtil.showMessage(MSG_OFFLINE_ERROR);
            return;
        }
        // While any install is active, a message is shown and "download_queue" is tracked. The
        // flow goes on regardless, so a different package can still be added below and the popup
        // still shown.
        if (activeInstallations.size() > 0) {
            if (activeInstallations.contains(packageName)) {
                PSUtil.showMessage(MSG_DOWNLOAD_QUEUED);
            } else {
                PSUtil.showMessage(MSG_DOWNLOAD_AWAITED);
            }
            trackStiActions("download_queue", trackingId, track, extra, packageName);
        }
        // An install starts only when isLongPress or hasXtraTrack is set, and once per package
        // until updateInstallState reports it installed or failed.
        if (!activeInstallations.contains(packageName) && (isLongPress || hasXtraTrack)) {
            activeInstallations.add(packageName);
            PSDTXPromoInstalls.attemptInstall(packageName);
        }
        try {
            JSONObject viewParams = new JSONObject();
            viewParams.put("packageName", packageName);
            viewParams.put("source", trackingId);
            // A reward that is not a number throws NumberFormatException, which is caught, so no
            // popup is shown even though the install above may already have started.
            viewParams.put("reward", Integer.parseInt(reward));
            viewParams.put("fromModal", isLongPress);
            viewParams.put("singleTap", hasXtraTrack);
            viewParams.put("duration", closeDuration);
            showModalPopup(viewParams);
        } catch (Exception ignored) {

        }
    }

    public static void trackStiActions(String eventName, String source, String track, String extra, String packageName) {
        PSPNGameSpecific.trackCounter(TRACK_XPROMO, TRACK_STI_V2, eventName, source, track, extra, packageName, "", "");
    }

    public static void updateBlacklistedPackages(String config) {
        // An empty config keeps the previous blacklist, and anything else replaces it as a whole.
        // Entries are package:tag separated by commas, and any entry without exactly one colon is
        // skipped: "a:b,c,d:e:f" keeps only a mapped to b.
        if (!config.equals("")) {
            blacklistedPackages = new HashMap<>();
            String[] vpaPackages = config.split(",", -1);
            for (String vpaPackage : vpaPackages) {
                String[] pair = vpaPackage.split(":", -1);
                if (pair.length == 2) {
                    blacklistedPackages.put(pair[0], pair[1]);
                }
            }
        }
    }

    public static void updateInstallState(String taskId, String packageName, int stage, int downloadProgress) {
        try {
            JSONObject stateInfo = new JSONObject();
            stateInfo.put("taskId", taskId);
            stateInfo.put("packageName", packageName);
            stateInfo.put("phase", stage);
            stateInfo.put("progress", downloadProgress);

            JSONObject data = new JSONObject();
            data.put("route", FLUTTER_ROUTE);
            data.put("controller", FLUTTER_CONTROLLER);
            data.put("action", FLUTTER_ACTION_UPDATE);
            data.put("stateInfo", stateInfo);
            FlutterPopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception ignored) {

        }
        // The popup is sent its update first; if building the JSON fails, that message is skipped
        // but the bookkeeping below still runs.
        if (stage == PHASE_DOWNLOADING || stage == PHASE_INSTALLING) {
            lastProgressPhase.put(packageName, stage);
        }
        if (stage == PHASE_INSTALLED || stage == PHASE_FAILED) {
            // Removing the package here lets a later startInstall for it begin a fresh install.
            activeInstallations.remove(packageName);
            lastProgressPhase.remove(packageName);
        }
    }
}
