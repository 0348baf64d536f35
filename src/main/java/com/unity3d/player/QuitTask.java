/*
 * Runnable that quits the service when it is allowed to, marking it as quitting before shutdown
 * and completion, then releases a semaphore so the waiting caller resumes whether or not a quit
 * happened.
 */
package com.unity3d.player;

import java.util.concurrent.Semaphore;

public final class QuitTask implements Runnable {
	public final UnityPlayerForActivityOrService service;

	public final Semaphore done;

	public QuitTask(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService, Semaphore paramSemaphore) {
		this.service = paramUnityPlayerForActivityOrService;
		this.done = paramSemaphore;
	}

	@Override
	public final void run() {
		if (UnityPlayerForActivityOrService.shouldQuit(this.service)) {
			this.service.mQuitting = true;
			this.service.shutdown();
			UnityPlayerForActivityOrService.completeQuit(this.service);
		}
		this.done.release();
	}
}
