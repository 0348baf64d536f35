/*
 * Runnable that requests pointer capture on the player's view; the request takes effect only while
 * that view's window has focus.
 */
package unity.android.bridge;

public final class PointerCaptureRequest implements Runnable {
    public final PlayerHolder owner;

    public PointerCaptureRequest(final PlayerHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final var unityPlayer = this.owner.player;
        unityPlayer.getView().requestPointerCapture();
    }
}
