// Stand-in for the IAB Open Measurement SDK's Position enum.
package com.iab.omid.library.audiomob.adsession.media;

public enum Position { PREROLL,MIDROLL,POSTROLL,STANDALONE }
