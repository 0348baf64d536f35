/*
 * Success result wrapping any value, including null, passed to the constructor.
 */
package app.core;

public final class Success extends ResultBase {
    public final Object value;

    public Success(Object value) {
        super(0);
        this.value = value;
    }
}
