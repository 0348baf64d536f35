/*
 * Dismisses the player's soft input, then reports a null string with code 1 and false to the
 * player.
 */
package com.unity3d.player;

public final class SoftInputHider {
	public final SoftInputHost host;

	public SoftInputHider(SoftInputHost paramSoftInputHost) {
		this.host = paramSoftInputHost;
	}

	public final void hideSoftInput() {
		UnityPlayerForActivityOrService.dismissSoftInput(this.host.player);
		this.host.player.reportSoftInputStr(null, 1, false);
	}
}
