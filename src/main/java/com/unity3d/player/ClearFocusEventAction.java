/*
 * Player action that removes accessibility focus from one virtual view by passing false to the
 * delegate's focus setter for the stored id.
 */
package com.unity3d.player;

public final class ClearFocusEventAction extends UnityPlayer.PlayerAction {
	public final int virtualViewId;

	public ClearFocusEventAction(UnityPlayer paramUnityPlayer, int paramInt) {
        paramUnityPlayer.super();
        this.virtualViewId = paramInt;
	}

	@Override
	public final void perform() {
		UnityAccessibilityDelegate.setVirtualViewFocus(this.virtualViewId, false);
	}
}
