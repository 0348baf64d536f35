// Stand-in for the Vungle ads SDK InterstitialAdListener callbacks.
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
