// Stand-in for the IAB Open Measurement SDK's InteractionType enum.
package com.iab.omid.library.audiomob.adsession.media;

public enum InteractionType { CLICK,INVITATION_ACCEPTED }
