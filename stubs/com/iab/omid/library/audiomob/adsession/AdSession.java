// Stand-in for the IAB Open Measurement SDK's AdSession: records its ad view, obstructions and events (in events).
package com.iab.omid.library.audiomob.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<String> events = new ArrayList<>();
    public View adView;
    private boolean started;
    private boolean finished;

    AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) { adView = view; }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        events.add("obstruction:" + reason);
    }

    public void start() { started = true; events.add("start"); }

    public void finish() { finished = true; events.add("finish"); }

    /** Records an event of the running session; throws like the SDK when the session is not running. */
    public void record(String event) {
        if (!started || finished) throw new IllegalStateException("AdSession is not started or already finished");
        events.add(event);
    }
}
