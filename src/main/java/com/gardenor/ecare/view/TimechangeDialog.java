/*
 * Dialog that shows customView centered and nearly as wide as the window. Once onCreate has set
 * the content, setDialogAttributes applies the window settings. These are centered gravity, full
 * opacity, a transparent background and a width taken from GlobalParams.widowWidth.
 */
package com.gardenor.ecare.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gardenor.location.extra.GlobalParams;

public class TimechangeDialog extends Dialog {
	Context context;

	private View customView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
		setDialogAttributes();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager windowmanager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = GlobalParams.widowWidth;
		int height = GlobalParams.widowHeight;

		// With widowWidth 720, the dialog is 700 pixels wide, and centering leaves 10 pixels on
		// each side.
		lp.width = width - 20;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	protected TimechangeDialog() {
		super(null);
	}
}
