/*
 * Success result that carries an integer code, a payload of any type and a header map, all fixed
 * at construction; getCode returns the stored code.
 */
package network;

import java.util.Map;

public final class PayloadResult extends CodedResult {
    public final int code;
    public final Map headers;
    public final Object payload;

    public PayloadResult(int _code, Object _payload, Map map) {
        this.code = _code;
        this.payload = _payload;
        this.headers = map;
    }

    @Override
    public final int getCode() {
        return this.code;
    }
}
