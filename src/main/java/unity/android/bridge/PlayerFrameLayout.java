/*
 * Frame layout that adds a V overlay built from the player. It forwards key, touch and generic
 * motion events to the player's injectEvent and returns that result as the handled status. Touch
 * and generic motion events are withheld, returning false, while the overlay's a field is non-null
 * with a height above zero.
 */
package unity.android.bridge;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayerForActivityOrService;
import com.unity3d.player.V;

public final class PlayerFrameLayout extends FrameLayout {
    public final UnityPlayerForActivityOrService player;
    public final V touchOverlay;

    public PlayerFrameLayout(final Context context, final UnityPlayerForActivityOrService player) {
        super(context);
        this.player = player;
        // The overlay is created from the same player and added as the layout's only child during
        // construction.
        this.touchOverlay = new V(player);
        addView(touchOverlay);
    }

    @Override
    public final boolean onGenericMotionEvent(final MotionEvent motionEvent) {
        var softInputBase = this.touchOverlay.a;
        // events are not forwarded while the overlay reports a positive height
        if (softInputBase != null && softInputBase.height > 0.0F) {
            // Returning false reports the event as unhandled, so it can go on to other handlers.
            return false;
        }
        return this.player.injectEvent(motionEvent);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Each key callback forwards only the KeyEvent, which already carries the key code and
        // repeat count.
        return this.player.injectEvent(keyEvent);
    }

    @Override
    public final boolean onKeyLongPress(final int keyCode, final KeyEvent keyEvent) {
        return this.player.injectEvent(keyEvent);
    }

    @Override
    public final boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent keyEvent) {
        return this.player.injectEvent(keyEvent);
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        return this.player.injectEvent(keyEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        var softInputBase = this.touchOverlay.a;
        // Same check as onGenericMotionEvent; a null a field lets the touch through.
        if (softInputBase != null && softInputBase.height > 0.0F) {
            return false;
        }
        return this.player.injectEvent(motionEvent);
    }
}
