package com.gardenor.ecare.extra.dialog;

/**
 * Hands back phone, remarks and group id together in one call.
 */
public interface EditDialogCallBack2 {
	void inputOver(String phone , String remarks , String groupId);
}
