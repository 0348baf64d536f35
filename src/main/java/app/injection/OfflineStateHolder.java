/*
 * Stores the offline flag in a plain public field, which is false until set is called.
 */
package app.injection;

public final class OfflineStateHolder implements OfflineState {
    public boolean offline;

    @Override
    public boolean isOffline() {
        return this.offline;
    }

    @Override
    public void set(boolean offline) {
        this.offline = offline;
    }
}
