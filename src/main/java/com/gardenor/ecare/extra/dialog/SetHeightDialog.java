/*
 * Shows a height picker dialog whose vertical scroll position maps to a whole number of
 * centimetres, one unit per 7dp step, with 200 at the top. onCreate sets up the window and then
 * calls initDialogView. That method sets the start scroll after layout and keeps currentHeight and
 * the number label in step with later scrolling. Confirming writes the value with a cm suffix into
 * the caller's TextView, calls the callback and closes; cancelling closes without touching that
 * TextView.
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

import com.gardenor.ecare.extra.view.MyScrollView;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;

public class SetHeightDialog extends Dialog {

	private CommitDialogCallBack callback;
	private int currentHeight;
	private TextView resultTv;
	/**
	 * Pixels per centimetre of scroll, 7dp times screen density, set in initDialogView;
	 * convertToHeight divides by it, so it must be set before any scroll position is read.
	 */
	private float cell;
	private MyScrollView height_sv;
	private TextView height_number_tv;

	public SetHeightDialog(Context context, int currentHeight,
			TextView resultTv, CommitDialogCallBack callback) {
		super(context);
		this.resultTv = resultTv;
		this.currentHeight = currentHeight;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setheight);
		setDialogAttributes();
		initDialogView();
	}

	private void initDialogView() {
		// 相对于背景布局的px计算而已
		cell = transfer(7);
		height_number_tv = (TextView) findViewById(R.id.height_number_tv);
		height_number_tv.setText(String.valueOf(currentHeight));

		View height_iv = findViewById(R.id.height_iv);
		// Vertical padding on the scale image is 51dp, converted by DensityUtil, minus five cells
		// rounded to whole pixels, applied equally top and bottom.
		int heightIvPadding = DensityUtil.dip2px(getContext(), 51.0f)
				- ((int) ((cell * 5) + 0.5f));

		height_iv.setPadding(0, heightIvPadding, 0, heightIvPadding);

		height_sv = (MyScrollView) findViewById(R.id.height_sv);
		// The start scroll y is cell times (200 minus height), rounded: at density 2 cell is 14,
		// so a height of 170 scrolls to 420.
		height_sv.post(new Runnable() {
			@Override
			public void run() {
				// 显示初始位置，需要用到onCraete里面的一些动态方向参数，所以只能放在这里到时候在了。
				/**
				 * 0.5是四舍五入的意思。
				 */
				height_sv.scrollTo(0,
						(int) ((cell * (200 - currentHeight)) + 0.5f));
				// The listener is attached only after the start scroll is issued, and only changes
				// in y update the value and label.
				height_sv
						.setScrollChangedListener(new MyScrollView.ScrollViewListener() {
							@Override
							public void onScrollChanged(MyScrollView scrollView,
									int x, int y, int oldx, int oldy) {
								if (y != oldy) {
									currentHeight = convertToHeight(y);
									height_number_tv.setText(String
											.valueOf(currentHeight));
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
						// Returning false leaves the touch unconsumed, so the button still gets
						// its normal handling while the action runs only on ACTION_UP.
						return false;
					}
				});

		findViewById(R.id.sure_btn).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only this path copies currentHeight out of the dialog, so scrolling and then
					// cancelling leaves resultTv unchanged.
					resultTv.setText(currentHeight + "cm");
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

	private int convertToHeight(int y) {
		// Inverse of the start scroll, rounded to the nearest step: y 420 with cell 14 gives 30
		// steps, so 200 minus 30 is 170.
		return 200 - (int) ((y / cell) + 0.5f);
	}

}
