// Stand-in for Google Mobile Ads' per-adapter mediation configuration.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
