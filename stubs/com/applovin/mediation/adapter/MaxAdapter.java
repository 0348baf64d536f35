// Stand-in for AppLovin MAX's MaxAdapter (the contract a custom mediation adapter implements).
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    /**
     * Holds four statuses; MAX also defines INITIALIZED_UNKNOWN and DOES_NOT_APPLY.
     */
    enum InitializationStatus { INITIALIZED_SUCCESS, INITIALIZED_FAILURE, INITIALIZING, NOT_INITIALIZED }

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String errorMessage);
    }

    String getAdapterVersion();

    String getSdkVersion();

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

    void onDestroy();
}
