/*
 * Read and write flag recording whether the app is treated as offline.
 */
package app.injection;

public interface OfflineState {
    boolean isOffline();

    void set(boolean offline);
}
