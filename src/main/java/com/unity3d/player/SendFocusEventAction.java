/*
 * Player action that gives accessibility focus to one virtual view by passing true to the
 * delegate's focus setter for the stored id.
 */
package com.unity3d.player;

public final class SendFocusEventAction extends UnityPlayer.PlayerAction {
	public final int virtualViewId;

	public SendFocusEventAction(UnityPlayer paramUnityPlayer, int paramInt) {
        paramUnityPlayer.super();
        this.virtualViewId = paramInt;
	}

	@Override
	public final void perform() {
		UnityAccessibilityDelegate.setVirtualViewFocus(this.virtualViewId, true);
	}
}
