/*
 * Supplies the abstract device-info getters from an Android Context, the power-save listener, the
 * network provider and the global SdkHolder.config. The constructor registers the instance with
 * the bridge host under a fixed name, after which the getters can be called from that side. Most
 * getters compute their answer fresh on each call and turn structured results into JSON strings,
 * giving "{}" or "[]" when there is nothing to report. The only mutable fields are advertisingId
 * and adIdOptedOut, both volatile so a write on another thread is seen by later reads.
 */
package device.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.provider.Settings;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.content.ContextCompat;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import app.core.AdView2;
import app.core.ColorParser;
import app.core.DefaultSchedulers;
import app.core.NetworkProvider;
import app.core.SessionStore;
import app.core2.MediatorInfo;
import sdk.SdkConfig;
import app.core2.SdkHolder;
import app.powersave.ConfigProvider;
import app.powersave.PowerSaveModeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bridge.BridgeHost;
import bridge.JsBridge;

import zm.o0_2;

public final class DeviceInfoImpl implements DeviceInfoProvider {

    public final Context context;
    public final JsBridge messageBus;
    public final ConfigProvider powerState;
    public final NetworkProvider networkProvider;
    public final SessionStore sessionStore;
    /**
     * Backs both getGAID and getPersistentID; it may be null and is returned as is.
     */
    public volatile String advertisingId;
    public volatile boolean adIdOptedOut;

    public DeviceInfoImpl(Context context, JsBridge messageBus, ConfigProvider powerState, NetworkProvider networkProvider, SessionStore sessionStore, o0_2 deviceInfoScope) {
        context.getClass();
        messageBus.getClass();
        powerState.getClass();
        networkProvider.getClass();
        sessionStore.getClass();
        deviceInfoScope.getClass();
        this.context = context;
        this.messageBus = messageBus;
        this.powerState = powerState;
        this.networkProvider = networkProvider;
        this.sessionStore = sessionStore;
        // Casts the bridge to BridgeHost, so any other JsBridge implementation fails here with
        // ClassCastException.
        BridgeHost host = (BridgeHost) messageBus;
        host.addInterface("HYPRRequestParamListener", this);
    }

    @Override
    public final boolean getAdIdOptedOut() {
        return this.adIdOptedOut;
    }

    @Override
    public final String getAndroidId() {
        String string = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
        // An empty string replaces null so the @NotNull contract holds.
        return string == null ? "" : string;
    }

    @Override
    public final String getBundleID() {
        return this.context.getPackageName();
    }

    @Override
    public final String getBundleVersion() throws PackageManager.NameNotFoundException {
        String versionName;
        try {
            // From API 33 the flags come from a helper call; older releases pass an int directly.
            if (Build.VERSION.SDK_INT >= 33) {
                Context context = this.context;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), com.google.android.gms.internal.ads.b_2.A());
                versionName = packageInfo.versionName;
            } else {
                Context context = this.context;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
                versionName = packageInfo.versionName;
            }
            // A missing versionName maps to "Unknown", and so does a RuntimeException from the
            // package manager; NameNotFoundException is checked and propagates to the caller.
            return versionName == null ? "Unknown" : versionName;
        } catch (RuntimeException e) {
            return "Unknown";
        }
    }

    @Override
    public final String getCarriers() throws JSONException {
        String networkCode;
        String countryCode;
        Object systemService = this.context.getSystemService("phone");
        systemService.getClass();
        TelephonyManager telephonyManager = (TelephonyManager) systemService;
        JSONObject carriers = new JSONObject();
        // A carrier entry is added only for SIM state 5; any other state yields "{}".
        if (telephonyManager.getSimState() == 5) {
            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            String networkOperator = telephonyManager.getNetworkOperator();
            if (TextUtils.isEmpty(networkOperator)) {
                // With no operator both codes stay null, and JSONObject.put removes a key given
                // null, so the entry then holds only carrier_name.
                networkCode = null;
                countryCode = null;
            } else {
                networkOperator.getClass();
                // The operator string is split after three characters: "310260" gives country code
                // "310" and network code "260".
                String substring = networkOperator.substring(0, 3);
                networkCode = networkOperator.substring(3);
                countryCode = substring;
            }
            JSONObject carrier = new JSONObject();
            carrier.put("carrier_name", networkOperatorName);
            carrier.put("mobile_country_code", countryCode);
            carrier.put("mobile_network_code", networkCode);
            // Stored under key "0" in an object rather than an array, e.g.
            // {"0":{"carrier_name":...}}.
            carriers.put("0", carrier);
        }
        String result = carriers.toString();
        result.getClass();
        return result;
    }

    @Override
    public final boolean getClearTextPermitted() {
        // Reflects the app-wide cleartext policy, not a per-host answer.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    @Override
    public final String getConnectionType() {
        // Casts the provider to AdView2; other NetworkProvider types fail with ClassCastException.
        return ((AdView2) this.networkProvider).connectionType();
    }

    @Override
    public final int getDeviceHeight() {
        Object systemService = this.context.getSystemService("window");
        systemService.getClass();
        WindowManager windowManager = (WindowManager) systemService;
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            metrics.getClass();
            WindowInsets windowInsets = metrics.getWindowInsets();
            int types = WindowInsets.Type.systemBars();
            // Insets are taken ignoring visibility, so system bars are subtracted even while
            // hidden: bounds height 2400 with top 80 and bottom 48 gives 2272.
            Insets ignoringVisibility = windowInsets.getInsetsIgnoringVisibility(types);
            ignoringVisibility.getClass();
            metrics.getBounds().width();
            return (metrics.getBounds().height() - ignoringVisibility.top) - ignoringVisibility.bottom;
        } else {
            // Before API 30 the default display metrics supply the height, with no inset
            // arithmetic.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
    }

    @Override
    public final int getDeviceWidth() {
        Object systemService = this.context.getSystemService("window");
        systemService.getClass();
        WindowManager windowManager = (WindowManager) systemService;
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            metrics.getClass();
            WindowInsets windowInsets = metrics.getWindowInsets();
            int types = WindowInsets.Type.systemBars();
            Insets ignoringVisibility = windowInsets.getInsetsIgnoringVisibility(types);
            ignoringVisibility.getClass();
            // Same inset rule as getDeviceHeight on the horizontal axis: width 1080 with zero side
            // insets stays 1080.
            return (metrics.getBounds().width() - ignoringVisibility.left) - ignoringVisibility.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    @Override
    public final String getGAID() {
        return this.advertisingId;
    }

    @Override
    public final boolean getIsAgeRestrictedUser() {
        // Read from the global config at call time, not captured at construction.
        return SdkHolder.config.ageRestricted;
    }

    @Override
    public final boolean getIsLowPowerEnabled() {
        // Reads the listener's current flag; the cast fails for other ConfigProvider types.
        return ((PowerSaveModeListener) this.powerState).lowPowerMode;
    }

    @Override
    public final String getMaxFrameSize() throws JSONException {
        Context context = this.context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Each pixel dimension goes through ColorParser.pxToDp, is floored, then cast to int, so
        // 411.4 reports 411.
        int width = (int) ((float) Math.floor(ColorParser.pxToDp(displayMetrics.widthPixels, context)));
        int height = (int) ((float) Math.floor(ColorParser.pxToDp(displayMetrics.heightPixels, context)));
        JSONObject frameSize = new JSONObject();
        frameSize.put("width", width);
        frameSize.put("height", height);
        String result = frameSize.toString();
        result.getClass();
        return result;
    }

    @Override
    public final String getMediationParams() throws JSONException {
        JSONObject params = new JSONObject();
        SdkConfig sdk = SdkHolder.config;
        MediatorInfo mediatorInfo = sdk.mediationInfo;
        MediatorInfo mediatorInfo2 = sdk.mediationInfo;
        // The mediator object appears only when at least one of the three fields is set, and
        // inside it each key is written only if non-null; with none set the result is "{}".
        if (mediatorInfo.mediatorName != null || mediatorInfo.mediatorSdkVersion != null || mediatorInfo.adapterVersion != null) {
            JSONObject mediator = new JSONObject();
            String name = mediatorInfo2.mediatorName;
            if (name != null) {
                mediator.put("name", name);
            }
            String sdkVersion = mediatorInfo2.mediatorSdkVersion;
            if (sdkVersion != null) {
                mediator.put("sdk_version", sdkVersion);
            }
            String adapterVersion = mediatorInfo2.adapterVersion;
            if (adapterVersion != null) {
                mediator.put("adapter_version", adapterVersion);
            }
            params.put("mediator", mediator);
        }
        String result = params.toString();
        result.getClass();
        return result;
    }

    @Override
    public final String getMraidSupportsString() {
        // Fixed JSON literal; every listed feature is reported true regardless of device.
        return "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}";
    }

    @Override
    public final String getPermissions() {
        JSONArray permissions;
        try {
            Context context = this.context;
            context.getClass();
            ArrayList arrayList = new ArrayList();
            // requestedPermissions may be null when the manifest requests none, which leaves the
            // list empty and the result "[]".
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096).requestedPermissions;
            if (requested != null) {
                CollectionsKt.c(arrayList, requested);
            }
            permissions = new JSONArray(arrayList);
        } catch (PackageManager.NameNotFoundException unused) {
            DraraTixLog.d("Unable to get list of permissions from Android Manifest");
            permissions = new JSONArray();
        }
        String result = permissions.toString();
        result.getClass();
        return result;
    }

    @Override
    public final String getPersistentID() {
        return this.advertisingId;
    }

    @Override
    public final float getPxRatio() {
        // Display density, the dp-to-px scale factor such as 2.75.
        return this.context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final String getScreenSize() throws JSONException {
        // Delegates to getMaxFrameSize, so both report the same width and height.
        return getMaxFrameSize();
    }

    @Override
    public final float getTargetSDKVersion() {
        // The int targetSdkVersion is widened to float, e.g. 33 becomes 33.0.
        return (float) this.context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }

    @Override
    public final String getUnityParams() throws JSONException {
        JSONObject params = new JSONObject();
        String unityVersion = SdkHolder.config.mediationInfo.unityVersion;
        // unity_version is written only when set; otherwise the result is "{}".
        if (unityVersion != null) {
            params.put("unity_version", unityVersion);
        }
        String result = params.toString();
        result.getClass();
        return result;
    }

    @Override
    public final String getUserExtra(String key) {
        key.getClass();
        // A null key throws NullPointerException; an absent key yields null, and a non-String
        // value would fail the cast.
        return (String) SdkHolder.config.userExtras.get(key);
    }

    @Override
    public final String getUserExtras() {
        // Serializes all user extras as one JSON object; with no extras the result is "{}".
        String result = new JSONObject(MapsKt.toMap(SdkHolder.config.userExtras)).toString();
        result.getClass();
        return result;
    }

    @Override
    public final String getUserPermissions() throws JSONException {
        int status;
        JSONObject permissions = new JSONObject();
        try {
            // never taken; keeps the checked catch below valid
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // copyPrefix(3) yields codes 1, 2 and 3 for camera, calendar and microphone; asking
            // for a fourth code would make PermissionNames throw.
            for (int permission : IndexUtils.copyPrefix(3)) {
                // checkSelfPermission returns 0 when granted, which maps to status 1 and
                // "authorized"; anything else becomes 2 and "denied". With only camera granted:
                // {"camera_permission":"authorized","calendar_permission":"denied","microphone_permission":"denied"}.
                if (ContextCompat.checkSelfPermission(this.context, PermissionNames.permissionName(permission)) == 0) {
                    status = 1;
                } else {
                    status = 2;
                }
                permissions.put(PermissionNames.permissionKey(permission), PermissionStatus.statusName(status));
            }
        } catch (PackageManager.NameNotFoundException unused) {
            DraraTixLog.d("Unable to get list of permissions from Android Manifest");
        }
        String result = permissions.toString();
        result.getClass();
        return result;
    }

    @Override
    public final boolean isTestModeEnabled() {
        return SdkHolder.config.testMode;
    }

    /**
     * Convenience constructor that fills the session store with DefaultSchedulers.INSTANCE.
     */
    public DeviceInfoImpl(Context context, JsBridge messageBus, ConfigProvider powerState, NetworkProvider networkProvider, o0_2 deviceInfoScope) {
        this(context, messageBus, powerState, networkProvider, DefaultSchedulers.INSTANCE, deviceInfoScope);
    }
}
