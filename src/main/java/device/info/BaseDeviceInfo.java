/*
 * Declares the device, app and SDK attributes the SDK reports, each through a getter that yields a
 * plain value or a JSON-formatted string. Values read straight from android.os.Build, fixed
 * constants and global SdkHolder settings come as default methods. Anything needing a Context, the
 * network layer or cached state is left abstract for an implementation such as DeviceInfoImpl. The
 * Void-typed defaults can only ever return null, since null is the sole value of Void. Several
 * abstract getters declare JSONException or NameNotFoundException, so callers must handle those
 * checked exceptions.
 */
package device.info;

import android.content.pm.PackageManager;
import android.os.Build;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import app.core2.SdkController;
import app.core2.SdkHolder;

public interface BaseDeviceInfo {

    @RetainMethodSignature
    boolean getAdIdOptedOut();

    @RetainMethodSignature
    @Nullable
    default Void getATSSettings() {
        return null;
    }

    @RetainMethodSignature
    @NotNull
    String getAndroidId();

    @RetainMethodSignature
    @NotNull
    String getBundleID();

    @RetainMethodSignature
    @NotNull
    String getBundleVersion() throws PackageManager.NameNotFoundException;

    @RetainMethodSignature
    @NotNull
    String getCarriers() throws JSONException;

    @RetainMethodSignature
    boolean getClearTextPermitted();

    @RetainMethodSignature
    @NotNull
    default String getDevice() {
        String str = Build.DEVICE;
        // getClass() throws NullPointerException if the Build field is null, so the @NotNull
        // result is enforced instead of null being passed on; each Build-backed default below
        // repeats this check.
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    String getConnectionType();

    @RetainMethodSignature
    int getDeviceHeight();

    @RetainMethodSignature
    @NotNull
    default String getDeviceBrand() {
        String str = Build.BRAND;
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    default String getDeviceFingerPrint() {
        String str = Build.FINGERPRINT;
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    default String getDeviceManufacturer() {
        String str = Build.MANUFACTURER;
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    default String getDeviceModel() {
        String str = Build.MODEL;
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    default String getDeviceProduct() {
        String str = Build.PRODUCT;
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    default String getDeviceType() {
        // Same constant as getPlatform; neither depends on the device.
        return "android";
    }

    @RetainMethodSignature
    @NotNull
    default String getDistributorID() {
        String distributorId;
        // The controller is read once into a local, so the null check and the delegate call see
        // the same object even if SdkHolder.config.core is replaced meanwhile.
        SdkController core = SdkHolder.config.core;
        // Yields an empty string, never null, when no controller is set or its delegate reports no
        // id; the assignment sits inside the condition so the delegate is called only once.
        return (core == null || (distributorId = core.delegate.distributorId()) == null) ? "" : distributorId;
    }

    @RetainMethodSignature
    int getDeviceWidth();

    @RetainMethodSignature
    @Nullable
    String getGAID();

    @RetainMethodSignature
    @Nullable
    default Void getIOSAppOnMac() {
        return null;
    }

    @RetainMethodSignature
    @Nullable
    default Void getIdentifierForVendor() {
        return null;
    }

    @RetainMethodSignature
    boolean getIsAgeRestrictedUser();

    @RetainMethodSignature
    boolean getIsLowPowerEnabled();

    @RetainMethodSignature
    default int getMSDKV() {
        return 451;
    }

    @RetainMethodSignature
    @Nullable
    default Void getMacCatalyst() {
        return null;
    }

    @RetainMethodSignature
    @NotNull
    String getMaxFrameSize() throws JSONException;

    @RetainMethodSignature
    @NotNull
    String getMediationParams() throws JSONException;

    @RetainMethodSignature
    @NotNull
    String getMraidSupportsString();

    @RetainMethodSignature
    @NotNull
    default String getOSVersion() {
        String str = Build.VERSION.RELEASE;
        str.getClass();
        return str;
    }

    @RetainMethodSignature
    @NotNull
    default String getPlatform() {
        return "android";
    }

    @RetainMethodSignature
    @NotNull
    String getPermissions();

    @RetainMethodSignature
    @Nullable
    String getPersistentID();

    @RetainMethodSignature
    @Nullable
    default Void getPrivacyTrackingStatus() {
        return null;
    }

    @RetainMethodSignature
    float getPxRatio();

    @RetainMethodSignature
    @NotNull
    default String getSDKVersion() {
        return "6.4.3";
    }

    @RetainMethodSignature
    @NotNull
    String getScreenSize() throws JSONException;

    @RetainMethodSignature
    @Nullable
    default Void getSKAdNetworkItems() {
        return null;
    }

    @RetainMethodSignature
    @Nullable
    default Void getScreenTraits() {
        return null;
    }

    @RetainMethodSignature
    @Nullable
    default Void getSupportedInterfaceSettings() {
        return null;
    }

    /**
     * Unlike the Void defaults, this returns a real false, so callers get a definite answer.
     */
    @RetainMethodSignature
    default boolean getSupportsMultipleWindow() {
        return false;
    }

    @RetainMethodSignature
    @Nullable
    default Void getSupportsMultipleScenes() {
        return null;
    }

    @RetainMethodSignature
    float getTargetSDKVersion();

    @RetainMethodSignature
    @Nullable
    default Void getXcodeVersion() {
        return null;
    }

    @RetainMethodSignature
    @NotNull
    String getUnityParams() throws JSONException;

    /**
     * Keyed lookup into the user extras; in DeviceInfoImpl an absent key gives null, while
     * getUserExtras returns the whole map as JSON.
     */
    @RetainMethodSignature
    @Nullable
    String getUserExtra(@NotNull String str);

    @RetainMethodSignature
    @NotNull
    String getUserExtras();

    @RetainMethodSignature
    @NotNull
    String getUserPermissions() throws JSONException;

    @RetainMethodSignature
    boolean isTestModeEnabled();
}
