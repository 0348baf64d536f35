/*
 * Edit text for the dialog-based soft input. Back on release runs the dialog's back-press
 * runnable, Enter in single-line fields and Escape finish the input, selection changes go to the
 * player, and regaining window focus refocuses the field and notifies the controller.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import unity.android.bridge.BackPressedCallback;
import bridge.BackPressedHandler;

public final class SoftInputEditText extends EditText {
	public final SoftInputBase controller;

	public final DialogSoftInputHandler owner;

	public SoftInputEditText(DialogSoftInputHandler paramDialogSoftInputHandler, Context paramContext, SoftInputBase paramSoftInputBase) {
		super(paramContext);
		this.owner = paramDialogSoftInputHandler;
		this.controller = paramSoftInputBase;
	}

	@Override
	public final boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt == 4) {
			if (paramKeyEvent.getAction() == 1) {
				// Any link from handler to callback to runnable may be null; a null link only
				// skips the action, and Back is still consumed below.
				BackPressedHandler localBackPressedHandler = this.owner.dialog.backPressedHandler;
				if (localBackPressedHandler != null) {
					BackPressedCallback localBackPressedCallback = localBackPressedHandler.callback;
					if (localBackPressedCallback != null) {
						Runnable localRunnable = localBackPressedCallback.runnable;
						if (localRunnable != null) {
							localRunnable.run();
						}
					}
				}
			}
			return true;
		}
		if (paramInt == 84) {
			return true;
		}
		// Enter finishes with false and Escape (111) finishes with true as the second argument;
		// both act on key down and both consume the key.
		if (paramInt == 66 && paramKeyEvent.getAction() == 0 && (getInputType() & 0x20000) == 0) {
			this.controller.finish(this.controller.currentText(), false);
			return true;
		}
		if (paramInt == 111 && paramKeyEvent.getAction() == 0) {
			this.controller.finish(this.controller.currentText(), true);
			return true;
		}
		return super.onKeyPreIme(paramInt, paramKeyEvent);
	}

	@Override
	public void onSelectionChanged(int paramInt1, int paramInt2) {
		super.onSelectionChanged(paramInt1, paramInt2);
		this.controller.player.reportSoftInputSelection(paramInt1, paramInt2 - paramInt1);
	}

	@Override
	public final void onWindowFocusChanged(boolean paramBoolean) {
		super.onWindowFocusChanged(paramBoolean);
		// Focus is requested again only when the window gains focus, and onInputFocused is called
		// after that request.
		if (paramBoolean) {
			requestFocus();
			this.controller.onInputFocused();
		}
	}
}
