// Stand-in for the Vungle ads SDK BannerAdListener callbacks.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
