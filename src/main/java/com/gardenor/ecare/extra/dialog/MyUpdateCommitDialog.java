/*
 * Update prompt that shows the version, size, release time and HTML notes from a GetNewAppResult
 * and routes the user's choice to UpdateCommitDialogCallBack. The callback also serves as the
 * ignore check box's OnCheckedChangeListener, so it must implement that interface. Confirm calls
 * onCommit and cancel calls onCancel, each followed by dismiss. Outside touches do not close it.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.GetNewAppResult;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;

public class MyUpdateCommitDialog extends Dialog {
	private UpdateCommitDialogCallBack callBack;
	private GetNewAppResult appInfo;

	public MyUpdateCommitDialog(Context context, GetNewAppResult appInfo,
			UpdateCommitDialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		this.appInfo = appInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_app);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		this.setCanceledOnTouchOutside(false);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Unlike the other dialogs, the width is the screen width less 30 dp converted through
		// DensityUtil; for example, a 1080-pixel screen where that conversion gives 90 yields 990.
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}

	public void initDialogView() {
		TextView app_version_tv = (TextView) findViewById(R.id.app_version_tv);
		app_version_tv.setText(getContext().getString(R.string.version_prefix)
				+ appInfo.ver);
		TextView app_size_tv = (TextView) findViewById(R.id.app_size_tv);
		// appInfo.size must be a decimal byte count, since parseLong throws NumberFormatException
		// on anything else, null or empty included. Formatter turns the byte count into a short
		// localized size string.
		app_size_tv.setText(getContext().getString(R.string.package_size)
				+ Formatter.formatFileSize(getContext(),
						Long.parseLong(appInfo.size)));
		TextView app_release_time_tv = (TextView) findViewById(R.id.app_release_time_tv);
		app_release_time_tv.setText(getContext()
				.getString(R.string.release_date) + appInfo.time);
		TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
		// The content is parsed as HTML, so tags in the release notes render as styling instead of
		// showing as literal text.
		dialog_msg_tv.setText(Html.fromHtml(appInfo.content));
		((CheckBox) findViewById(R.id.ignore_cb)).setOnCheckedChangeListener(callBack);
		findViewById(R.id.sureBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							callBack.onCommit();
							dismiss();
						}
						return false;
					}
				});
		findViewById(R.id.cancelBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							callBack.onCancel();
							dismiss();
						}
						return false;
					}
				});
	}

}
