/*
 * Player action, bound to the given player through the qualified super call, that passes its one
 * stored boolean to the delegate's accessibility flag.
 */
package com.unity3d.player;

public final class AccessibilityFlagAction extends UnityPlayer.PlayerAction {
	public final boolean state;

	public AccessibilityFlagAction(UnityPlayer paramUnityPlayer, boolean paramBoolean) {
        paramUnityPlayer.super();
        this.state = paramBoolean;
	}

	@Override
	public final void perform() {
		UnityAccessibilityDelegate.setAccessibilityFlag(this.state);
	}
}
