/*
 * Builds a centered dialog with a transparent background from the height and weight layout, sized
 * to the shared dialog width. It shows that layout as inflated and attaches no listeners.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

public class CopyInputHeightAndWeightDialog extends Dialog {
	/**
	 * Protected, so instances can be created only from this package or from subclasses.
	 */
	protected CopyInputHeightAndWeightDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input_height_weight);
		setDialogAttributes();
		initDialogView();
	}

	/**
	 * 设置对话框的位置、宽高
	 */
	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		// Outside touches no longer close the dialog, but the back key can still cancel it.
		setCanceledOnTouchOutside(false);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Only the width is taken from the shared global; the height stays whatever the window
		// attributes already hold.
		lp.width = GlobalParams.dialogWidth;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 对话框内容设置
	 */
	private void initDialogView() {

	}

}
