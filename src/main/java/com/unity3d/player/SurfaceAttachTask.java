/*
 * Runnable that attaches a surface under the given id to the service, then releases a semaphore so
 * the thread that posted it can wait until the attach has run.
 */
package com.unity3d.player;

import android.view.Surface;

import java.util.concurrent.Semaphore;

public final class SurfaceAttachTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public final Semaphore done;

	public final Surface surface;

	public final int surfaceId;

	public SurfaceAttachTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService, int paramInt, Surface paramSurface, Semaphore paramSemaphore) {
		this.service = paramUnityPlayerForActivityOrService;
		this.surfaceId = paramInt;
		this.surface = paramSurface;
		this.done = paramSemaphore;
	}

	@Override
	public final void run() {
		UnityPlayerForActivityOrService.attachSurface(this.service, this.surfaceId, this.surface);
		this.done.release();
	}
}
