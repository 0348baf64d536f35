/*
 * Runnable that removes the player view from the frame layout when the service says it should
 * detach, and otherwise adds it back only if the view has no parent.
 */
package com.unity3d.player;

import unity.android.bridge.UnityLog;

public final class ToggleViewTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public ToggleViewTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService) {
		this.service = paramUnityPlayerForActivityOrService;
	}

	@Override
	public final void run() {
		if (UnityPlayerForActivityOrService.shouldDetachView(this.service)) {
			this.service.getFrameLayout().removeView(this.service.getView());
		} else if (this.service.getView().getParent() == null) {
			this.service.getFrameLayout().addView(this.service.getView());
		} else {
			// A view already attached to some other parent is left where it is and only logged at
			// level 5.
			UnityLog.Log(5, "Couldn't add view, because it's already assigned to another parent");
		}
	}
}
