/*
 * Player action that captures a size and later passes it to the service's static applyPlayerSize;
 * the constructor's first int is the width and its second the height, and both keep that order on
 * the call.
 */
package com.unity3d.player;

public final class SetPlayerSizeAction extends UnityPlayer.PlayerAction {
	public final UnityPlayerForActivityOrService service;

	public final int mHeight;

	public final int mWidth;

	public SetPlayerSizeAction(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService, int paramInt1, int paramInt2) {
		paramUnityPlayerForActivityOrService.super();
		this.service = paramUnityPlayerForActivityOrService;
		this.mWidth = paramInt1;
		this.mHeight = paramInt2;
	}

	@Override
	public final void perform() {
		UnityPlayerForActivityOrService.applyPlayerSize(this.service, this.mWidth, this.mHeight);
	}
}
