package com.gardenor.ecare.view;

import android.app.Dialog;

public class ListDialog extends Dialog {
	
	/**
	 * Protected, so only subclasses or this package can create it.
	 */
	protected ListDialog() {
		super(null);
	}

}
