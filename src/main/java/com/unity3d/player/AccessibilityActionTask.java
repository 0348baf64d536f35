/*
 * Player action that scrolls one accessibility virtual view, then has the owning sender's helper
 * send an event of type 4 for the same view id, so each scroll is paired with its report.
 */
package com.unity3d.player;

public final class AccessibilityActionTask extends UnityPlayer.PlayerAction {
	public final int action;

	public final VirtualViewEventSender owner;

	public final int virtualViewId;

	public AccessibilityActionTask(VirtualViewEventSender paramVirtualViewEventSender, UnityPlayer paramUnityPlayer, int paramInt1, int paramInt2) {
        paramUnityPlayer.super();
        this.owner = paramVirtualViewEventSender;
        this.action = paramInt1;
        this.virtualViewId = paramInt2;
	}

	@Override
	public final void perform() {
		// Only action 4096 scrolls forward; every other action value, not just one opposite code,
		// takes the backward branch.
		if (this.action == 4096) {
			UnityAccessibilityDelegate.scrollVirtualViewForward(this.virtualViewId);
		} else {
			UnityAccessibilityDelegate.scrollVirtualViewBackward(this.virtualViewId);
		}
		this.owner.accessibilityHelper.sendEventForVirtualViewId(this.virtualViewId, 4);
	}
}
