/*
 * Dialog for choosing a gender with two radio buttons. On confirm it writes the male or female
 * string into the caller's TextView and only then calls CommitDialogCallBack.onCommit, so the
 * callback can read the new text. A currentGender of 1 preselects the boy button, and any other
 * value preselects the girl button. Cancel dismisses without touching resultTv or calling the
 * callback.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;

public class SetGenderDialog extends Dialog {
	private TextView resultTv;
	private int currentGender;
	private RadioButton setgender_girl_radio_btn;
	private RadioButton setgender_boy_radio_btn;
	private CommitDialogCallBack callback;
	/**
	 * Resolved in onCreate before initDialogView, whose confirm handler picks one of them.
	 */
	private String male;
	private String female;

	public SetGenderDialog(Context context, int currentGender,
			TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.resultTv = resultTv;
		this.currentGender = currentGender;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setgender);
		male = getContext().getString(R.string.male);
		female = getContext().getString(R.string.female);
		setDialogAttributes();
		initDialogView();
	}

	private void initDialogView() {
		setgender_girl_radio_btn = (RadioButton) findViewById(R.id.setgender_girl_radio_btn);
		RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) setgender_girl_radio_btn
				.getLayoutParams();
		// The margin is the dialog width minus 88*3 dp in pixels, split into thirds with integer
		// division. For example, dialogWidth 900 with a conversion of 792 gives a left margin of
		// 36 on each button, and a dialog narrower than the converted width gives a negative
		// margin.
		layoutParams.leftMargin = (GlobalParams.dialogWidth
				- DensityUtil.dip2px(getContext(), 88 * 3)) / 3;
		setgender_girl_radio_btn.setLayoutParams(layoutParams);
		setgender_boy_radio_btn = (RadioButton) findViewById(R.id.setgender_boy_radio_btn);
		layoutParams = (RadioGroup.LayoutParams) setgender_boy_radio_btn
				.getLayoutParams();
		layoutParams.leftMargin = (GlobalParams.dialogWidth
				- DensityUtil.dip2px(getContext(), 88 * 3)) / 3;
		setgender_boy_radio_btn.setLayoutParams(layoutParams);
		if (currentGender == 1) {
			setgender_boy_radio_btn.setChecked(true);
		} else {
			setgender_girl_radio_btn.setChecked(true);
		}
		findViewById(R.id.cancel_btn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							dismiss();
						}
						return false;
					}
				});
		findViewById(R.id.sure_btn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							resultTv.setText(setgender_boy_radio_btn
									.isChecked() ? male : female);
							callback.onCommit();
							dismiss();
						}
						return false;
					}
				});
	}

	/**
	 * Called in onCreate before initDialogView; the width set here is the same
	 * GlobalParams.dialogWidth that the radio-button margins are computed from.
	 */
	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = GlobalParams.dialogWidth;

		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}

}
