/*
 * Records a win notification as a WIN_NOTIFICATION event naming the bidder, whether the
 * notification was sent, and the optional notice URL.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Event fired when win notification is sent
 */
public class WinNotificationEvent extends AnalyticsEvent {

    @NonNull
    public final String bidder;
    @Nullable
    public final String nurl;
    public final boolean sent;

    public WinNotificationEvent(
            @NonNull String adUnitId,
            @NonNull String bidder,
            @Nullable String nurl,
            boolean sent
    ) {
        super(EventType.WIN_NOTIFICATION, adUnitId);
        this.bidder = bidder;
        this.nurl = nurl;
        this.sent = sent;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        map.put("bidder", bidder);
        map.put("sent", sent);
        // A null nurl is left out of the map, while "bidder" and "sent" are always written.
        if (nurl != null) {
            map.put("nurl", nurl);
        }
    }
}
