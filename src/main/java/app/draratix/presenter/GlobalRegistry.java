/*
 * Process-wide static slots for the settings API, the current viewer factory and the navigator;
 * each is null until something assigns it.
 */
package app.draratix.presenter;

public abstract class GlobalRegistry {

    public static RemoteServiceApi settings;
    public static DelegatingViewerFactory current;
    public static Navigator navigator;

    public static final RemoteServiceApi getSettings() {
        return settings;
    }
}
