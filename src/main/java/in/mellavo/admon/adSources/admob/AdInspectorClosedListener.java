/*
 * Receives the callback fired when the Google Mobile Ads ad inspector closes and passes its
 * AdInspectorError straight to AdmobFunctionality.logMediationDebuggerError.
 */
package in.mellavo.admon.adSources.admob;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;

public final class AdInspectorClosedListener implements OnAdInspectorClosedListener {
    @Override // com.google.android.gms.ads.OnAdInspectorClosedListener
    public final void onAdInspectorClosed(AdInspectorError adInspectorError) {
        AdmobFunctionality.logMediationDebuggerError(adInspectorError);
    }
}
