package com.gardenor.location.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 等待对话框（小圆圈）
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
