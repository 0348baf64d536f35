/*
 * Player action holding a safe-area rectangle that, when performed, passes its left, top, right
 * and bottom edges to the service's applySafeArea. The Rect is read at perform time, so changes
 * made to it before then are seen.
 */
package com.unity3d.player;

import android.graphics.Rect;

public final class SetSafeAreaAction extends UnityPlayer.PlayerAction {
	public final UnityPlayerForActivityOrService service;

	public final Rect mSafeArea;

	public SetSafeAreaAction(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService, Rect paramRect) {
		paramUnityPlayerForActivityOrService.super();
		this.service = paramUnityPlayerForActivityOrService;
		this.mSafeArea = paramRect;
	}

	@Override
	public final void perform() {
		UnityPlayerForActivityOrService.applySafeArea(this.service, this.mSafeArea.left, this.mSafeArea.top, this.mSafeArea.right, this.mSafeArea.bottom);
	}
}
