// Stand-in for the IAB Open Measurement SDK's VerificationScriptResource: a vendor's script URL and parameters.
package com.iab.omid.library.audiomob.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String parameters;

    private VerificationScriptResource(String vendorKey, URL url, String parameters) {
        this.vendorKey = vendorKey; this.resourceUrl = url; this.parameters = parameters;
    }

    /**
     * Checks nothing, whereas the OM SDK rejects a null URL or an empty vendorKey or parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url, null);
    }
}
