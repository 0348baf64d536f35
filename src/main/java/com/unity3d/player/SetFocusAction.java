/*
 * Player action bound to the service itself through the qualified super call; when performed it
 * hands the captured focus flag to the service's static applyFocus.
 */
package com.unity3d.player;

public final class SetFocusAction extends UnityPlayer.PlayerAction {
	public final UnityPlayerForActivityOrService service;

	public final boolean mIsFocused;

	public SetFocusAction(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService, boolean paramBoolean) {
		paramUnityPlayerForActivityOrService.super();
		this.service = paramUnityPlayerForActivityOrService;
		this.mIsFocused = paramBoolean;
	}

	@Override
	public final void perform() {
		UnityPlayerForActivityOrService.applyFocus(this.service, this.mIsFocused);
	}
}
