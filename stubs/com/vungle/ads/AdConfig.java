// Stand-in for the Vungle ads SDK per-ad options (none are read here).
package com.vungle.ads;

public class AdConfig {
}
