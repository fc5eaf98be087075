/*
 * Shows a no-title dialog with a numeric field for adding a watch by its number, and passes the
 * entered value to an EditDialogCallBack once it passes validation. onCreate inflates the layout,
 * sizes the window, wires the two buttons, then forces the soft keyboard up for the field. The
 * cancel and confirm handlers share the input method manager and the field, so each can hide the
 * keyboard before dismissing.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;

/**
 * 添加手表
 * 
 */
public class AddDeviceDialog extends Dialog {

	/**
	 * Receives the validated 15-digit string; only the confirm handler calls it.
	 */
	private EditDialogCallBack callBack;
	private EditText myEdit;
	private InputMethodManager inputMethodManager;

	public AddDeviceDialog(Context context, EditDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		// Fetched once here so that onCreate and both touch handlers reuse it.
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_myedit);
		setDialogAttributes();
		// Runs before showSoftInput because this is the step that assigns myEdit.
		initDialogView();
		inputMethodManager.showSoftInput(myEdit,
				InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 设置对话框的位置、宽高
	 */
	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = GlobalParams.dialogWidth;
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 对话框内容设置
	 */
	public void initDialogView() {
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getContext().getString(R.string.add_watch));
		myEdit = (EditText) findViewById(R.id.myEdit);
		myEdit.setHint(getContext().getString(R.string.input_wid));
		// The number input type and the 15-character length filter together cap typing at 15
		// digits; the confirm check still rejects shorter entries.
		myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 限制输入长度
		myEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

		findViewById(R.id.cancelBtn).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Acts only on ACTION_UP, so a tap fires once, on release; returning false
						// leaves the event unconsumed for the button's normal touch handling.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							inputMethodManager.hideSoftInputFromWindow(
									myEdit.getWindowToken(), 0);
							dismiss();

						}
						return false;
					}
				});
		findViewById(R.id.sureBtn).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Requires exactly 15 digits after trimming: a 14-digit entry shows a
							// toast and leaves the dialog open with its text intact.
							String str = myEdit.getText().toString().trim();
							// 注意这里是一个15位的数字
							if (str.matches("\\d{15}")) {
								callBack.inputOver(str);
								inputMethodManager.hideSoftInputFromWindow(
										myEdit.getWindowToken(), 0);
								dismiss();
							} else {
								PromptManager.toast(getContext(), "WID号码格式不正确");
							}
						}
						return false;
					}
				});
	}
}
