/*
 * Player action that asks the accessibility delegate to perform the action of one virtual view,
 * identified by the stored id.
 */
package com.unity3d.player;

public final class VirtualViewActionTask extends UnityPlayer.PlayerAction {
	public final int virtualViewId;

	public VirtualViewActionTask(UnityPlayer paramUnityPlayer, int paramInt) {
        paramUnityPlayer.super();
        this.virtualViewId = paramInt;
	}

	@Override
	public final void perform() {
		UnityAccessibilityDelegate.performVirtualViewAction(this.virtualViewId);
	}
}
