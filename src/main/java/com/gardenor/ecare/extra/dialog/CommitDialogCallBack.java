/*
 * Callback pair for a confirm dialog, one method per button.
 */
package com.gardenor.ecare.extra.dialog;

public interface CommitDialogCallBack {
	void onCommit();
	void onCancel();
}
