/*
 * Soft input controller that hosts the text field in a dialog. showInput has to run first: it
 * creates the dialog, wires its dismiss, cancel and global-layout listeners and sets up the edit
 * text, while hide, show, setHideInputField and reportSoftInputArea all dereference that dialog.
 * Each showInput call builds a fresh dialog and overwrites the field.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Rect;
import android.widget.EditText;

import unity.android.bridge.CancelListener;
import unity.android.bridge.DismissListener;
import unity.android.bridge.SoftInputAreaListener;

public final class DialogSoftInputHandler extends SoftInputBase {
	public SoftInputDialog dialog;

	public DialogSoftInputHandler(Context paramContext, UnityPlayerForActivityOrService paramUnityPlayerForActivityOrService) {
		super(paramContext, paramUnityPlayerForActivityOrService);
	}

	@Override
	public EditText createEditText(SoftInputBase paramSoftInputBase) {
		return new SoftInputEditText(this, this.context, paramSoftInputBase);
	}

	@Override
	public final void hide() {
		this.dialog.dismiss();
	}

	public void reportSoftInputArea() {
		// Area reports are skipped while the dialog is not showing, so layout passes after
		// dismissal send nothing to the player.
		if (this.dialog.isShowing()) {
			Rect localRect = this.dialog.getInputArea();
			this.player.reportSoftInputArea(localRect);
		}
	}

	@Override
	public final void setHideInputField(boolean paramBoolean) {
		this.hideInputField = paramBoolean;
		this.dialog.setInputFieldHidden(paramBoolean);
	}

	@Override
	public final void show() {
		this.dialog.show();
	}

	@Override
	public final void showInput(String paramString1, int paramInt, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, String paramString2, int paramInt2, boolean paramBoolean5, boolean paramBoolean6) {
		this.dialog = new SoftInputDialog(this.context, this.player);
		this.dialog.setup(this, paramBoolean5, paramBoolean6);
		this.dialog.setOnDismissListener(new DismissListener(this));
		this.extendedMode = paramBoolean6;
		setupTextInput(paramString1, paramInt, paramBoolean1, paramBoolean2, paramBoolean3, paramBoolean4, paramString2, paramInt2);
		setHideInputField(paramBoolean5);
		this.player.getFrameLayout().getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputAreaListener(this));
		this.editText.requestFocus();
		this.dialog.setOnCancelListener(new CancelListener(this));
	}
}
