package app.consent3;

import org.jetbrains.annotations.NotNull;

/**
 * Fixed platform answers: both flag class-name getters return the same class name, isTVOS is
 * always false, and getTimeInMillis reads the wall clock through System.currentTimeMillis.
 */
public abstract class PlatformUtils {
    @NotNull
    public static final String getPredefinedUIFlagClassName() {
        return "com.usercentrics.sdk.bridge.UCPredefinedUIFlag";
    }

    @NotNull
    public static final String getPredefinedUITVFlagClassName() {
        return "com.usercentrics.sdk.bridge.UCPredefinedUIFlag";
    }

    public static final boolean isTVOS() {
        return false;
    }

    public static final long getTimeInMillis() {
        return System.currentTimeMillis();
    }
}
