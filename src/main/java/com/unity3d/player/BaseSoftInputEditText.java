/*
 * Edit text that ends soft input through its controller on the Done editor action, on Back release
 * and on Enter in single-line fields, and reports every selection change to the player.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public final class BaseSoftInputEditText extends EditText {
	public final SoftInputBase controller;

	public BaseSoftInputEditText(Context paramContext, SoftInputBase paramSoftInputBase) {
		super(paramContext);
		this.controller = paramSoftInputBase;
	}

	@Override
	public final void onEditorAction(int paramInt) {
		if (paramInt == 6) {
			this.controller.finish(this.controller.currentText(), false);
		}
	}

	@Override
	public final boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
		// Back (keycode 4) is always consumed; the input finishes only on key release, so the down
		// event is swallowed without acting.
		if (paramInt == 4) {
			if (paramKeyEvent.getAction() == 1) {
				this.controller.finish(this.controller.currentText(), false);
			}
			return true;
		}
		if (paramInt == 84) {
			return true;
		}
		// Enter (66) finishes on key down unless the multi-line input flag 0x20000 is set;
		// multi-line fields pass Enter on to the default handling.
		if (paramInt == 66 && paramKeyEvent.getAction() == 0 && (getInputType() & 0x20000) == 0) {
			this.controller.finish(this.controller.currentText(), false);
			return true;
		}
		return super.onKeyPreIme(paramInt, paramKeyEvent);
	}

	@Override
	public void onSelectionChanged(int paramInt1, int paramInt2) {
		super.onSelectionChanged(paramInt1, paramInt2);
		// Selection is sent as start and length: selecting 3 to 7 sends 3 and 4, and a bare caret
		// sends length 0.
		this.controller.player.reportSoftInputSelection(paramInt1, paramInt2 - paramInt1);
	}
}
