/*
 * Player action that activates one virtual view through the delegate and, only when activation
 * returns true, has the owner's helper send event type 1 for that view id.
 */
package com.unity3d.player;

public final class VirtualViewFocusAction extends UnityPlayer.PlayerAction {
	public final VirtualViewEventSender owner;

	public final int virtualViewId;

	public VirtualViewFocusAction(VirtualViewEventSender paramVirtualViewEventSender, UnityPlayer paramUnityPlayer, int paramInt) {
        paramUnityPlayer.super();
        this.owner = paramVirtualViewEventSender;
        this.virtualViewId = paramInt;
	}

	@Override
	public final void perform() {
		if (UnityAccessibilityDelegate.activateVirtualView(this.virtualViewId))
			this.owner.accessibilityHelper.sendEventForVirtualViewId(this.virtualViewId, 1);
	}
}
