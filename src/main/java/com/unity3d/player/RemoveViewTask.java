/*
 * Runnable that detaches the capture view held by the player view's capture holder from the
 * player's frame layout and drops the holder's reference to it.
 */
package com.unity3d.player;

import android.view.ViewGroup;

import unity.android.bridge.CaptureViewHolder;

public final class RemoveViewTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public RemoveViewTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService) {
		this.service = paramUnityPlayerForActivityOrService;
	}

	@Override
	public final void run() {
		PlayerView2 view = this.service.getView();
		if (view != null) {
			CaptureViewHolder captureViewHolder = view.captureHolder;
			ViewGroup localViewGroup = view.player.getFrameLayout();
			// removeView runs only while the capture view still has a parent; the reference is
			// cleared either way, and nothing happens when there is no player view.
			if (captureViewHolder.captureView != null && captureViewHolder.captureView.getParent() != null)
				localViewGroup.removeView(captureViewHolder.captureView);
			view.captureHolder.captureView = null;
		}
	}
}
