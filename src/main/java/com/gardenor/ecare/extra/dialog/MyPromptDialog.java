/*
 * One-button message dialog that shows a title and a message; its confirm button calls
 * CommitDialogCallBack.onCommit and then dismisses. Touches outside the window do not close it.
 * The back key still can, and then onCommit is not called.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

public class MyPromptDialog extends Dialog {
	private CommitDialogCallBack callBack;
	private String title;
	private String msg2;
	private SpannableStringBuilder msg1;

	public MyPromptDialog(Context context, String title, String msg,
			CommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.msg2 = msg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prompt);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		this.setCanceledOnTouchOutside(false);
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
		TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
		// A non-null spannable msg1 takes precedence; otherwise the plain message passed to the
		// constructor is shown.
		if (msg1 != null) {
			dialog_msg_tv.setText(msg1);
		} else
			dialog_msg_tv.setText(msg2);
		findViewById(R.id.sureBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// onCommit runs before dismiss, so the callback fires while the dialog
							// is still on screen.
							callBack.onCommit();
							dismiss();
						}
						return false;
					}
				});
	}

}
