package app.admob;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import app.config.AppInfo;

/**
 * Factory class for creating AdRequest objects.
 */
public class AdRequestFactory {

    public final AppInfo config;

    public AdRequestFactory(AppInfo config) {
        this.config = config;
    }

    /**
     * Creates an AdRequest object with the specified ad string. If the ad string is empty,
     * it creates an AdRequest object without an ad string.
     *
     * @param adString The ad string to be used in the ad request.
     * @return An AdRequest object.
     */
    public AdRequest buildAdRequestWithAdString(String adString) {
        // adString must not be null, because isEmpty() is called on it directly. An empty string
        // builds the same request as buildAdRequest().
        return !adString.isEmpty() ? getAdRequest().setAdString(adString).build() : buildAdRequest();
    }

    /**
     * Creates an AdRequest object without an ad string.
     *
     * @return An AdRequest object.
     */
    public AdRequest buildAdRequest() {
        return getAdRequest().build();
    }

    /**
     * Creates an instance of AdRequest.Builder with the required settings.
     *
     * @return An AdRequest.Builder object.
     */
    public AdRequest.Builder getAdRequest() {
        // Every call creates a new builder, so extra settings added by one caller stay out of
        // other requests. The agent and AdMob extras are always set.
        return new AdRequest.Builder()
                .setRequestAgent(config.getVersionName())
                .addNetworkExtrasBundle(AdMobAdapter.class, config.getExtras());
    }
}
