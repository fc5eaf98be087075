package com.gardenor.ecare.extra.dialog;

/**
 * Hands back relation, name and phone together in one call.
 */
public interface EditDialogCallBack2 {
	void inputOver(String relation , String name , String phone);
}
