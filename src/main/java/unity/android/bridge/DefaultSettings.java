/*
 * BaseSettings subclass whose constructor sets the inherited enabled flag to false.
 */
package unity.android.bridge;

public final class DefaultSettings extends BaseSettings {
    public DefaultSettings() {
        this.enabled = false;
    }
}
