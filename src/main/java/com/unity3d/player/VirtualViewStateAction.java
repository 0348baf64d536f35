/*
 * Player action that passes a virtual view id and a state value to the delegate; the constructor
 * takes the id first and the state second.
 */
package com.unity3d.player;

public final class VirtualViewStateAction extends UnityPlayer.PlayerAction {
	public final int state;

	public final int virtualViewId;

	public VirtualViewStateAction(UnityPlayer paramUnityPlayer, int paramInt1, int paramInt2) {
        paramUnityPlayer.super();
        this.virtualViewId = paramInt1;
        this.state = paramInt2;
	}

	@Override
	public final void perform() {
		UnityAccessibilityDelegate.setVirtualViewState(this.virtualViewId, this.state);
	}
}
