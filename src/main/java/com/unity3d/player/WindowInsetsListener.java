/*
 * Insets listener that wraps each new WindowInsets with this listener in an InsetsRunnable, posts
 * it to the service's main thread, and returns the same insets object without consuming it.
 */
package com.unity3d.player;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
	public final UnityPlayerForActivityOrService service;

	public WindowInsetsListener(UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService) {
		this.service = paramUnityPlayerForActivityOrService;
	}

	@Override
	public final WindowInsets onApplyWindowInsets(View paramView, WindowInsets paramWindowInsets) {
		this.service.invokeOnMainThread(new InsetsRunnable(this, paramWindowInsets));
		return paramWindowInsets;
	}
}
