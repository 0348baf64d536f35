// Stand-in for the IAB Open Measurement SDK's Owner enum.
package com.iab.omid.library.audiomob.adsession;

public enum Owner { NATIVE,JAVASCRIPT,NONE }
