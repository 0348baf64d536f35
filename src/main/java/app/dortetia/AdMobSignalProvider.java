/*
 * Requests an AdMob query-info signal for an ad unit and format and passes the result to a
 * listener. getDorteTia builds a request, wraps the provider and listener in a ScarSignalCallback
 * inside a QueryInfoCallback, and starts QueryInfo.generate, which reports back asynchronously
 * through that callback. getDorteTiaForHB first resolves the ad unit id from the format with the
 * inherited getAdKey and then takes the same path.
 */
package app.dortetia;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import ads.core.AdFormat2;
import scar.ScarSignalCallback;
import scar.ScarSignalListener;
import scar.ScarSignalProvider;

import app.admob.AdRequestFactory;

public class AdMobSignalProvider extends ScarSignalProvider {

    public final AdRequestFactory adRequestBuilder;

    public AdMobSignalProvider(AdRequestFactory adRequestBuilder) {
        this.adRequestBuilder = adRequestBuilder;
    }

    @Override
    public void getDorteTia(Context context, String adUnitId, AdFormat2 adFormat, a_2 provider, ScarSignalListener adapter) {
        final AdRequest adRequest = adRequestBuilder.buildAdRequest();

        // The ad unit id is stored in the callback so the success report can say which unit the
        // query belongs to.
        QueryInfoCallback queryInfoCallback = new QueryInfoCallback(adUnitId, new ScarSignalCallback(provider, adapter));
        QueryInfo.generate(context, getAdFormat(adFormat), adRequest, queryInfoCallback);
    }

    @Override
    public void getDorteTiaForHB(Context context, AdFormat2 adFormat, a_2 provider, ScarSignalListener adapter) {
        String adUnitId = getAdKey(adFormat);
        getDorteTia(context, adUnitId, adFormat, provider, adapter);
    }

    /**
     * The result depends on the declaration order of AdFormat2's constants, so reordering them
     * changes which AdMob format is requested without any compile error.
     */
    public AdFormat getAdFormat(AdFormat2 adFormat) {
        AdFormat admobAdFormat;
        // Mapped by enum position: 1 is rewarded, 2 is banner, anything else interstitial
        switch (adFormat.ordinal()) {
            case 1:
                admobAdFormat = AdFormat.REWARDED;
                break;
            case 2:
                admobAdFormat = AdFormat.BANNER;
                break;
            default:
                admobAdFormat = AdFormat.INTERSTITIAL;
                break;
        }
        return admobAdFormat;
    }
}
