/*
 * Receives Prebid rendering error reports and hands each ErrorInfo to
 * PrebidPlatform.logRenderingError.
 */
package in.mellavo.admon.adSources.prebid;

import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler;

public final class PrebidErrorListener implements AdRenderingErrorHandler.ErrorListener {
    @Override // org.prebid.mobile.rendering.errors.AdRenderingErrorHandler.ErrorListener
    public final void onError(AdRenderingErrorHandler.ErrorInfo errorInfo) {
        PrebidPlatform.logRenderingError(errorInfo);
    }
}
