// Stand-in for the IAB Open Measurement SDK's CreativeType enum.
package com.iab.omid.library.audiomob.adsession;

public enum CreativeType { AUDIO,VIDEO,HTML_DISPLAY,NATIVE_DISPLAY,DEFINED_BY_JAVASCRIPT }
