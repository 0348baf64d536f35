// Stand-in for the IAB Open Measurement SDK's ImpressionType enum.
package com.iab.omid.library.audiomob.adsession;

public enum ImpressionType { AUDIBLE,BEGIN_TO_RENDER,ONE_PIXEL,VIEWABLE,UNSPECIFIED,OTHER,DEFINED_BY_JAVASCRIPT }
