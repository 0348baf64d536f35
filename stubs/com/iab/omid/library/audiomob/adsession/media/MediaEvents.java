// Stand-in for the IAB Open Measurement SDK's MediaEvents: records each media event on the session.
package com.iab.omid.library.audiomob.adsession.media;

import com.iab.omid.library.audiomob.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) { this.session = session; }

    public static MediaEvents createMediaEvents(AdSession session) { return new MediaEvents(session); }

    /**
     * The OM SDK also rejects a mediaPlayerVolume outside 0 to 1, but this stub checks only the
     * duration.
     */
    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Media duration");
        session.record("start");
    }

    public void firstQuartile() { session.record("firstQuartile"); }

    public void midpoint() { session.record("midpoint"); }

    public void thirdQuartile() { session.record("thirdQuartile"); }

    public void complete() { session.record("complete"); }

    public void pause() { session.record("pause"); }

    public void resume() { session.record("resume"); }

    public void skipped() { session.record("skipped"); }

    public void adUserInteraction(InteractionType type) { session.record("interaction:" + type); }
}
