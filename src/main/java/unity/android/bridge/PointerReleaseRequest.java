/*
 * Runnable that releases pointer capture on the player's view; it does nothing if the view does
 * not hold capture.
 */
package unity.android.bridge;

public final class PointerReleaseRequest implements Runnable {
    public final PlayerHolder owner;

    public PointerReleaseRequest(final PlayerHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final var unityPlayer = this.owner.player;
        unityPlayer.getView().releasePointerCapture();
    }
}
