/*
 * Callback for a dialog's commit and cancel that also receives CompoundButton check changes.
 */
package com.gardenor.ecare.extra.dialog;

import android.widget.CompoundButton;

public interface UpdateCommitDialogCallBack extends CompoundButton.OnCheckedChangeListener{
	public void onCommit();
	public void onCancel();
}
