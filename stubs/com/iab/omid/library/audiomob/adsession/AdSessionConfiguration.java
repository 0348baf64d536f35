// Stand-in for the IAB Open Measurement SDK's AdSessionConfiguration.
package com.iab.omid.library.audiomob.adsession;

public final class AdSessionConfiguration {
    public final CreativeType creativeType;
    public final ImpressionType impressionType;
    public final Owner impressionOwner;
    public final Owner mediaEventsOwner;

    private AdSessionConfiguration(CreativeType c, ImpressionType i, Owner io, Owner mo) {
        creativeType = c; impressionType = i; impressionOwner = io; mediaEventsOwner = mo;
    }

    /**
     * This stub drops isolateVerificationScripts and checks nothing, whereas the OM SDK rejects a
     * NONE impression owner.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner);
    }
}
