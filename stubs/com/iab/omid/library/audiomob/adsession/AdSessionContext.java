// Stand-in for the IAB Open Measurement SDK's AdSessionContext: partner, JS and verification scripts.
package com.iab.omid.library.audiomob.adsession;

import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final String omidJsScript;
    public final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, String js, List<VerificationScriptResource> resources) {
        this.partner = partner; this.omidJsScript = js; this.resources = resources;
    }

    /**
     * Drops contentUrl and customReferenceData and checks nothing, whereas the OM SDK rejects a
     * null partner.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, omidJsScriptContent, resources);
    }
}
