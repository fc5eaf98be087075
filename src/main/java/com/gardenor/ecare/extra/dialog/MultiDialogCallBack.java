/*
 * Callback with one handler for each of three dialog choices.
 */
package com.gardenor.ecare.extra.dialog;

public interface MultiDialogCallBack {
	void onClick1();
	void onClick2();
	void onClick3();
}
