/*
 * Plain Dialog subclass that only passes its context to Dialog.
 */
package com.gardenor.ecare.view;

import android.app.Dialog;
import android.content.Context;

public class ListDialog extends Dialog {
	
	protected ListDialog(Context context) {
		super(context);
	}

}
