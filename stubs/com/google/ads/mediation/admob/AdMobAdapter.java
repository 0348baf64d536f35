// Stand-in for Google's AdMobAdapter: only its class is used, as the key of a request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
