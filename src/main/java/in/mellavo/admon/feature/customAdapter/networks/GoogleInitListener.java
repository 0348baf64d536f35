/*
 * Receives the Google Mobile Ads initialization-complete callback and calls
 * GoogleAdsManager.Companion.onInitializationComplete with the InitializationStatus it was given;
 * the listener itself holds no state.
 */
package in.mellavo.admon.feature.customAdapter.networks;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class GoogleInitListener implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        ((GoogleAdsManager.Companion) null).onInitializationComplete(initializationStatus);
    }
}
