/*
 * Dialog that displays a view given to its constructor, with its width set from the shared dialog
 * width. The constructor only stores the view. onCreate then installs it as content, sets the
 * window width from GlobalParams.dialogWidth and clears the window background.
 */
package com.gardenor.ecare.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.gardenor.location.extra.GlobalParams;

/**
 * 安全区域的定制dialog
 * 
 */
public class SafeZoomDialog extends Dialog {

	private View customView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is replaced; the window's other layout values stay as they were.
		lp.width = GlobalParams.dialogWidth;
		getWindow().setAttributes(lp);
		// The window is fully transparent, so only the custom view's own background is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	protected SafeZoomDialog(Context context, View customView) {
		super(context);
		this.customView = customView;
	}
}
