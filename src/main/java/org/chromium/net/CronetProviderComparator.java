/*
 * Orders Cronet providers so the one named Fallback-Cronet-Provider sorts after the others, and
 * the rest sort in the reverse of the order given by CronetEngine.Builder.compareVersions.
 */
package org.chromium.net;

import java.util.Comparator;

public final class CronetProviderComparator implements Comparator<CronetProvider> {
    @Override
    public final int compare(CronetProvider provider1, CronetProvider provider2) {
        if ("Fallback-Cronet-Provider".equals(provider1.getName())) {
            return 1;
        }
        if ("Fallback-Cronet-Provider".equals(provider2.getName())) {
            return -1;
        }
        return -CronetEngine.Builder.compareVersions(provider1.getVersion(), provider2.getVersion());
    }
}
