/*
 * Names three ad formats: interstitial, rewarded and banner.
 */
package ads.core;

public enum AdFormat2 {
    INTERSTITIAL,
    REWARDED,
    BANNER
}
