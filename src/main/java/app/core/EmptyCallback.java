/*
 * Implements Callback with an onClosed that does nothing when invoked.
 */
package app.core;

public final class EmptyCallback implements Callback {
    @Override // app.core.Callback
    public final void onClosed() {
    }
}
