/*
 * Holds the UnityPlayer reference read by the pointer capture and release runnables.
 */
package unity.android.bridge;

import com.unity3d.player.UnityPlayer;

public final class PlayerHolder {
    public final UnityPlayer player;

    public PlayerHolder(final UnityPlayer player) {
        this.player = player;
    }
}
