/*
 * Restates every abstract getter of BaseDeviceInfo with the same signature, annotations and
 * checked exceptions, and adds no method of its own. The default methods are not redeclared, so
 * implementations inherit them unchanged and need supply only these. DeviceInfoImpl implements
 * this interface rather than BaseDeviceInfo directly.
 */
package device.info;

import android.content.pm.PackageManager;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface DeviceInfoProvider extends BaseDeviceInfo {

    @Override
    @RetainMethodSignature
    boolean getAdIdOptedOut();

    @Override
    @RetainMethodSignature
    @NotNull
    String getAndroidId();

    @Override
    @RetainMethodSignature
    @NotNull
    String getBundleID();

    /**
     * Implementations may throw NameNotFoundException; DeviceInfoImpl returns "Unknown" only for a
     * null versionName or a RuntimeException.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getBundleVersion() throws PackageManager.NameNotFoundException;

    @Override
    @RetainMethodSignature
    @NotNull
    String getCarriers() throws JSONException;

    @Override
    @RetainMethodSignature
    boolean getClearTextPermitted();

    @Override
    @RetainMethodSignature
    @NotNull
    String getConnectionType();

    @Override
    @RetainMethodSignature
    int getDeviceHeight();

    @Override
    @RetainMethodSignature
    int getDeviceWidth();

    /**
     * The GAID and the persistent id may both be null; DeviceInfoImpl returns the same field for
     * each.
     */
    @Override
    @RetainMethodSignature
    @Nullable
    String getGAID();

    @Override
    @RetainMethodSignature
    boolean getIsAgeRestrictedUser();

    @Override
    @RetainMethodSignature
    boolean getIsLowPowerEnabled();

    @Override
    @RetainMethodSignature
    @NotNull
    String getMaxFrameSize() throws JSONException;

    @Override
    @RetainMethodSignature
    @NotNull
    String getMediationParams() throws JSONException;

    @Override
    @RetainMethodSignature
    @NotNull
    String getMraidSupportsString();

    @Override
    @RetainMethodSignature
    @NotNull
    String getPermissions();

    @Override
    @RetainMethodSignature
    @Nullable
    String getPersistentID();

    @Override
    @RetainMethodSignature
    float getPxRatio();

    /**
     * In DeviceInfoImpl this returns exactly the getMaxFrameSize JSON.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getScreenSize() throws JSONException;

    @Override
    @RetainMethodSignature
    float getTargetSDKVersion();

    @Override
    @RetainMethodSignature
    @NotNull
    String getUnityParams() throws JSONException;

    /**
     * The key must be non-null; the result is null when no extra is stored under it.
     */
    @Override
    @RetainMethodSignature
    @Nullable
    String getUserExtra(@NotNull String str);

    @Override
    @RetainMethodSignature
    @NotNull
    String getUserExtras();

    @Override
    @RetainMethodSignature
    @NotNull
    String getUserPermissions() throws JSONException;

    @Override
    @RetainMethodSignature
    boolean isTestModeEnabled();
}
