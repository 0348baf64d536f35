// Stand-in for the Prebid fork's AnalyticsAdapter (what PrebidAnalyticsManager hands events to); kept beside its package's tree files
// because it needs their AnalyticsEvent.
package org.prebid.mobile.analytics;

import org.prebid.mobile.analytics.events.AnalyticsEvent;

public interface AnalyticsAdapter {
    String getName();

    void setEnabled(boolean isEnabled);

    boolean isEnabled();

    void track(AnalyticsEvent event);

    void flush();
}
