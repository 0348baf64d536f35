// Stand-in for the Oblatec audio-ad SDK's initialization listener.
package io.oblatec.sdk.common;

public interface SdkInitializationListener {
    void onInitializationSucceed();
    void onInitializationFailed(int errorCode, String errorMessage);
}
