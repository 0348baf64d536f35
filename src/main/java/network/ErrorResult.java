/*
 * Failure result that pairs a name with an integer code; note the constructor takes the name
 * first.
 */
package network;

public final class ErrorResult extends CodedResult {
    public final int code;
    public final String name;

    public ErrorResult(String _name, int _code) {
        this.code = _code;
        this.name = _name;
    }

    @Override
    public final int getCode() {
        return this.code;
    }
}
