/*
 * Contract for starting an ad load that reports back through a listener.
 */
package ads.core;

public interface AdLoader {
    void loadAd(AdLoadListener adLoadListener);
}
