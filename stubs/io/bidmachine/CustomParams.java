// Stand-in for the BidMachine SDK custom request parameters.
package io.bidmachine;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomParams {
    public final Map<String, String> params = new LinkedHashMap<>();

    public CustomParams addParam(String key, String value) {
        params.put(key, value);
        return this;
    }
}
