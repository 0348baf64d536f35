/*
 * Runnable that builds the delegate's root and hover accessibility nodes, each only when its
 * matching target is present, and then signals a semaphore so a waiting thread can continue.
 */
package com.unity3d.player;

import java.util.concurrent.Semaphore;

public final class AccessibilityInitTask implements Runnable {
	public final UnityAccessibilityDelegate delegate;

	public final Semaphore done;

	public AccessibilityInitTask(UnityAccessibilityDelegate paramUnityAccessibilityDelegate, Semaphore paramSemaphore) {
		this.delegate = paramUnityAccessibilityDelegate;
		this.done = paramSemaphore;
	}

	@Override
	public final void run() {
		try {
			if (UnityAccessibilityDelegate.getRootTarget(this.delegate) != null)
				UnityAccessibilityDelegate.setRootNode(this.delegate, new AccessibilityRootNode(this.delegate));
			if (UnityAccessibilityDelegate.getHoverTarget(this.delegate) != null)
				UnityAccessibilityDelegate.setHoverNode(this.delegate, new AccessibilityHoverNode(this.delegate));
		} finally {
			// The release sits in finally, so a waiter is not left blocked when building a node
			// throws.
			this.done.release();
		}
	}
}
