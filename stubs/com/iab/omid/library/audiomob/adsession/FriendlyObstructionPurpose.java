// Stand-in for the IAB Open Measurement SDK's FriendlyObstructionPurpose enum.
package com.iab.omid.library.audiomob.adsession;

public enum FriendlyObstructionPurpose { VIDEO_CONTROLS,CLOSE_AD,NOT_VISIBLE,OTHER }
