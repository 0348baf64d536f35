// Stand-in for the Play Install Referrer API's listener (Google Play is not rebuilt).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
