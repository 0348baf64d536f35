// Stand-in for the Mintegral SDK's report config (internal name l_2) and its builder b_2: holds the endpoint.
package com.mbridge.msdk.foundation.same.report;

public class l_2 {
    public final String endpoint;

    l_2(String endpoint) {
        this.endpoint = endpoint;
    }

    public static class b_2 {
        private final String endpoint;

        public b_2(String endpoint) {
            this.endpoint = endpoint;
        }

        public l_2 a() {
            return new l_2(endpoint);
        }
    }
}
