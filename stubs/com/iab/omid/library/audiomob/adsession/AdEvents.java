// Stand-in for the IAB Open Measurement SDK's AdEvents: records impression and loaded on the session.
package com.iab.omid.library.audiomob.adsession;

import com.iab.omid.library.audiomob.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) { this.session = session; }

    public static AdEvents createAdEvents(AdSession session) { return new AdEvents(session); }

    public void impressionOccurred() { session.record("impression"); }

    public void loaded(VastProperties properties) { session.record("loaded"); }
}
