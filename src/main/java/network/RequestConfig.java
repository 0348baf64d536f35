/*
 * Immutable request settings: redirect following, read and connection timeouts, and a header map.
 */
package network;

import java.util.HashMap;
import java.util.Map;

public final class RequestConfig {
    public final int connectionTimeout;
    public final boolean followRedirect;
    public final Map headers;
    public final int readTimeout;

    // Each set bit of defaults picks the default value of the matching argument
    public RequestConfig(int connectionTimeout, int defaults) {
        // Example: defaults 14 sets bits 2, 4 and 8, which gives followRedirect false, a read
        // timeout of 30000, a connection timeout of 30000 that ignores the argument, and an empty
        // HashMap. A clear bit 2 gives a read timeout of 0, and a clear bit 8 gives null headers.
        this((defaults & 1) != 0, (defaults & 2) != 0 ? 30000 : 0, (defaults & 4) != 0 ? 30000 : connectionTimeout, (defaults & 8) != 0 ? new HashMap() : null);
    }

    public RequestConfig(boolean followRedirect, int readTimeout, int connectionTimeout, Map headers) {
        this.followRedirect = followRedirect;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.headers = headers;
    }
}
