// Stand-in for the InMobi SDK init callback.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
