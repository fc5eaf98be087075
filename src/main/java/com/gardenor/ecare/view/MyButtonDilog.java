/*
 * Dialog showing the mybuttondialog layout, which is set in onCreate, so the content appears once
 * the dialog is created.
 */
package com.gardenor.ecare.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.gardenor.icare.old.R;

public class MyButtonDilog extends Dialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybuttondialog);
	}

	protected MyButtonDilog(Context context) {
		super(context);
	}
}
