/*
 * Two host kinds, each carrying a fixed integer code, 0 or 1.
 */
package unity.android.bridge;

public enum HostType {
    ActivityOrService(0),
    GameActivity(1);

    public final int code;

    HostType(final int code) {
        this.code = code;
    }
}
