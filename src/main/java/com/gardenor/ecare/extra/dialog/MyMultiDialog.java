/*
 * Dialog with a title and one to three action buttons, each calling its own MultiDialogCallBack
 * method and then dismissing. setBtnName must be called before the first show, because onCreate
 * reads name1 to name3 when it builds the buttons. btnCount decides how many buttons are wired: 1
 * stops after the first, 2 after the second, and any other value, including 0 or 4, wires all
 * three.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

// 多个按钮对话框
public class MyMultiDialog extends Dialog {
	private MultiDialogCallBack callBack;
	private String title;
	private String name1;
	private String name2;
	private String name3;
	private int btnCount;

	public MyMultiDialog(Context context, String title,
			MultiDialogCallBack callBack, int btnCount) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.btnCount = btnCount;
	}

	public void setBtnName(String name1, String name2, String name3) {
		this.name1 = name1;
		this.name2 = name2;
		this.name3 = name3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_multi);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = GlobalParams.dialogWidth;

		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}

	public void initDialogView() {
		TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
		myTerminal.setText(title);
		// This view only closes the dialog; no callback method is called.
		findViewById(R.id.dialog_dismiss).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							dismiss();
						}
						return false;
					}
				});
		Button btn1 = (Button) findViewById(R.id.dialog_btn1);
		// Names are read here once, so calling setBtnName after the dialog has been created does
		// not relabel the buttons.
		btn1.setText(name1);
		btn1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The callback runs before dismiss, so it fires while the dialog is still
					// showing.
					callBack.onClick1();
					dismiss();
				}
				return false;
			}
		});
		if (btnCount == 1)
			return;
		Button btn2 = (Button) findViewById(R.id.dialog_btn2);
		// Buttons 2 and 3 are made visible only when reached, so unused ones keep the visibility
		// the layout gives them.
		btn2.setVisibility(View.VISIBLE);
		btn2.setText(name2);
		btn2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					callBack.onClick2();
					dismiss();
				}
				return false;
			}
		});
		if (btnCount == 2)
			return;
		Button btn3 = (Button) findViewById(R.id.dialog_btn3);
		btn3.setVisibility(View.VISIBLE);
		btn3.setText(name3);
		btn3.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					callBack.onClick3();
					dismiss();
				}
				return false;
			}
		});
	}

}
