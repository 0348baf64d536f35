/*
 * Runnable that stores a weight on the player view's content view and switches its layout params
 * between filling and wrapping. It does nothing when the service has no view.
 */
package com.unity3d.player;

import android.view.ViewGroup;

import bridge.WeightedView;

public final class UpdateLayoutTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public final float weight;

	public UpdateLayoutTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService, float paramFloat) {
		this.service = paramUnityPlayerForActivityOrService;
		this.weight = paramFloat;
	}

	@Override
	public final void run() {
		PlayerView2 view = this.service.getView();
		if (view != null) {
			float weight = this.weight;
			WeightedView contentView = view.contentView;
			contentView.weight = weight;
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			// A non-positive weight fills the parent, otherwise the view wraps its content
			if (weight <= 0.0F) {
				layoutParams.width = -1;
				layoutParams.height = -1;
			} else {
				layoutParams.width = -2;
				layoutParams.height = -2;
			}
			// The params are set again so the new width and height take effect; editing the
			// returned params object alone does not request a new layout.
			contentView.setLayoutParams(layoutParams);
		}
	}
}
