/*
 * Receives the Chartboost SDK start result and passes the StartError unchanged to
 * ChartboostAdsManager.Companion.onStartResult; the callback keeps no state.
 */
package in.mellavo.admon.feature.customAdapter.networks;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;

public final class ChartboostStartCallback implements StartCallback {

    @Override
    public final void onStartCompleted(StartError startError) {
        ChartboostAdsManager.Companion.onStartResult(startError);
    }
}
