package network;

import java.util.HashMap;
import java.util.Map;

public final class RequestConfig {
    public final int connectionTimeout;
    public final boolean followRedirect;
    public final Map headers;
    public final int readTimeout;

    // Each set bit of defaults picks the default value of the matching argument
    public RequestConfig(int _connectionTimeout, int defaults) {
        // Example: defaults 14 gives followRedirect false, both timeouts 30000 and an empty header
        // map; with bit 8 clear, headers stay null.
        this((defaults & 1) != 0, (defaults & 2) != 0 ? 30000 : 0, (defaults & 4) != 0 ? 30000 : _connectionTimeout, (defaults & 8) != 0 ? new HashMap() : null);
    }

    public RequestConfig(boolean _followRedirect, int _readTimeout, int _connectionTimeout, Map map) {
        this.followRedirect = _followRedirect;
        this.connectionTimeout = _connectionTimeout;
        this.readTimeout = _readTimeout;
        this.headers = map;
    }
}
