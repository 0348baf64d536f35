/*
 * Runnable that only calls the service's static clearAccessibility, so the clearing can be posted
 * as a task.
 */
package com.unity3d.player;

public final class ClearAccessibilityTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public ClearAccessibilityTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService) {
		this.service = paramUnityPlayerForActivityOrService;
	}

	@Override
	public final void run() {
		UnityPlayerForActivityOrService.clearAccessibility(this.service);
	}
}
