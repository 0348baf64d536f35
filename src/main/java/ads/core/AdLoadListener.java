/*
 * Callback interface whose single method signals that an ad has loaded.
 */
package ads.core;

public interface AdLoadListener {
    void onAdLoaded();
}
