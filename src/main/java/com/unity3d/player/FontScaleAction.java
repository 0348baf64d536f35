/*
 * Player action that reads fontScale from its stored configuration at perform time and passes it
 * to the accessibility delegate.
 */
package com.unity3d.player;

import android.content.res.Configuration;

public final class FontScaleAction extends UnityPlayer.PlayerAction {
	public final Configuration config;

	public FontScaleAction(UnityPlayer paramUnityPlayer, Configuration paramConfiguration) {
        paramUnityPlayer.super();
        this.config = paramConfiguration;
	}

	@Override
	public final void perform() {
		UnityAccessibilityDelegate.setFontScale(this.config.fontScale);
	}
}
