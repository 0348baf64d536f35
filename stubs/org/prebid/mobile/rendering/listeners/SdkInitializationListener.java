// Stand-in for Prebid Mobile's SdkInitializationListener.
package org.prebid.mobile.rendering.listeners;

import org.prebid.mobile.api.data.InitializationStatus;

public interface SdkInitializationListener {
    void onInitializationComplete(InitializationStatus status);
}
