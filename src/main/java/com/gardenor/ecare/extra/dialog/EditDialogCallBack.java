package com.gardenor.ecare.extra.dialog;

/**
 * Receives the accepted text; each dialog here calls it just before dismissing.
 */
public interface EditDialogCallBack {
	void inputOver(String msg);
}
