// Stand-in for the Fyber Marketplace SDK spot factory.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
