/*
 * Runnable that only calls the service's static refreshSurface, so a surface refresh can be queued
 * as a task.
 */
package com.unity3d.player;

public final class SurfaceRefreshTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public SurfaceRefreshTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService) {
		this.service = paramUnityPlayerForActivityOrService;
	}

	@Override
	public final void run() {
		UnityPlayerForActivityOrService.refreshSurface(this.service);
	}
}
