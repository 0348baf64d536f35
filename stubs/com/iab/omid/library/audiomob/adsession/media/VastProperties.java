// Stand-in for the IAB Open Measurement SDK's VastProperties.
package com.iab.omid.library.audiomob.adsession.media;

public final class VastProperties {
    public final boolean skippable;
    public final float skipOffset;
    public final boolean autoPlay;
    public final Position position;

    private VastProperties(boolean skippable, float skipOffset, boolean autoPlay, Position position) {
        this.skippable = skippable; this.skipOffset = skipOffset; this.autoPlay = autoPlay; this.position = position;
    }

    /**
     * The skip offset is taken as a long and widened to float here, unlike the SDK, whose
     * parameter is a float.
     */
    public static VastProperties createVastPropertiesForSkippableMedia(long skipOffset, boolean autoPlay, Position position) {
        return new VastProperties(true, skipOffset, autoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(false, 0f, autoPlay, position);
    }
}
