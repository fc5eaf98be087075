/*
 * Shows a weight picker dialog whose horizontal scroll position maps to whole kilograms, one per
 * 7dp step, with 5 at the left end. onCreate sets up the window and then calls initDialogView.
 * That method sets the start scroll after layout and keeps currentWeight and the number label in
 * step with later scrolling. Confirming writes the value with a kg suffix into the caller's
 * TextView, calls the callback and closes; cancelling only closes.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardenor.ecare.extra.view.MyHorizontalScrollView;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;

public class SetWeightDialog extends Dialog {

	private CommitDialogCallBack callback;
	private int currentWeight;
	private TextView resultTv;

	/**
	 * Pixels per kilogram of scroll, 7dp times screen density; both the start scroll and
	 * convertToWeight depend on it being set first.
	 */
	private float cell;
	private MyHorizontalScrollView weight_hsv;
	private TextView weight_number_tv;

	public SetWeightDialog(Context context, int currentWeight,
			TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.resultTv = resultTv;
		this.currentWeight = currentWeight;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setweight);
		setDialogAttributes();
		initDialogView();
	}

	private void initDialogView() {
		cell = transfer(7f);
		weight_number_tv = (TextView) findViewById(R.id.weight_number_tv);
		weight_number_tv.setText(String.valueOf(currentWeight));

		View weight_iv = findViewById(R.id.weight_iv);
		// Side padding on the scale image is half of GlobalParams.widowWidth minus 46dp converted
		// by DensityUtil, applied equally left and right.
		int weightIvPadding = GlobalParams.widowWidth / 2
				- DensityUtil.dip2px(getContext(), 92.0f / 2);
		weight_iv.setPadding(weightIvPadding, 0, weightIvPadding, 0);
		weight_hsv = (MyHorizontalScrollView) findViewById(R.id.weight_hsv);
		// The start scroll x is cell times (weight minus 5), rounded: at density 2 cell is 14, so
		// 60 kg scrolls to 770.
		weight_hsv.post(new Runnable() {
			@Override
			public void run() {
				// 显示初始位置，需要用到onCraete里面的一些动态方向参数，所以只能放在这里到时候在了。
				weight_hsv
						.scrollTo((int) ((cell * (currentWeight - 5)) + 0.5f),
								0);
				// The listener is attached only after the start scroll is issued, and only changes
				// in x update the value and label.
				weight_hsv
						.setScrollChangedListener(new MyHorizontalScrollView.ScrollViewListener() {
							@Override
							public void onScrollChanged(
									MyHorizontalScrollView scrollView, int x,
									int y, int oldx, int oldy) {
								if (x != oldx) {
									currentWeight = convertToWeight(x);
									weight_number_tv.setText(String
											.valueOf(currentWeight));
								}
							}
						});
			}
		});

		findViewById(R.id.cancel_btn).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							dismiss();
						}
						// Acts only on ACTION_UP and returns false, so the touch is not consumed.
						return false;
					}
				});

		findViewById(R.id.sure_btn).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only this path copies currentWeight out of the dialog, so scrolling and then
					// cancelling leaves resultTv unchanged.
					resultTv.setText(currentWeight + "kg");
					callback.onCommit();
					dismiss();
				}
				return false;
			}
		});
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = GlobalParams.dialogWidth;
		dialogWindow.setAttributes(lp);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	// dp转px
	private float transfer(float source) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return source * scale;
	}

	private int convertToWeight(int x) {
		// Inverse of the start scroll, rounded to the nearest step: x 770 with cell 14 gives 55
		// steps, plus 5 is 60.
		return ((int) ((x / cell) + 0.5f)) + 5;
	}

}
