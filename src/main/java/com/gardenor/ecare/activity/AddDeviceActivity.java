package com.gardenor.ecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gardenor.ecare.extra.dialog.AddDeviceDialog;
import com.gardenor.ecare.extra.dialog.EditDialogCallBack;
import com.gardenor.ecare.extra.net.AddTerminalParams;
import com.gardenor.ecare.extra.net.AddTerminalResult;
import com.gardenor.ecare.extra.net.UpdateUserTerminalInfoParams;
import com.gardenor.ecare.extra.register.UserInfo;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.google.gson.Gson;

/**
 * 添加手表：WID（15位数字）→ 昵称和号码（SetBaseInfoActivity）→ addterminal →
 * 性别（SetGenderActivity）→ 身高体重等资料（SetWeightAndHeightActivity）→ updateuserterminainfo。
 * With finish_operation "gomainact" the home map opens when this screen ends; otherwise it
 * just returns.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_BASE_INFO = 1;
	private static final int REQUEST_GENDER = 2;
	private static final int REQUEST_DETAILS = 3;

	private WaitDialog dialog;
	private String imei;
	private String userterminalid;
	// SetGenderActivity's result code: 1 boy, 2 girl, as the server counts.
	private int gender;

	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String response = (String) msg.obj;
			switch (msg.what) {
			case 1006:// 添加手表
				if (response == null) {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				} else {
					// The whole reply is the result object; the new watch's id is inside it.
					AddTerminalResult result = new Gson().fromJson(response, AddTerminalResult.class);
					if (result.code == 0) {
						userterminalid = result.result.userterminalid;
						GlobalParams.isListModified = true;
						startActivityForResult(new Intent(AddDeviceActivity.this, SetGenderActivity.class), REQUEST_GENDER);
					} else {
						PromptManager.toast(getApplicationContext(), getString(R.string.add_watch_failed) + result.desc);
					}
				}
				break;
			case 1037:// 保存手表资料
				if (response == null || NetUtils.firstParse(response) != 0) {
					PromptManager.toast(getApplicationContext(), getString(R.string.save_watch_info_failed));
				}
				// The watch is added either way.
				finishOperation();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevice);
		// The dialog and the next screens size themselves from the window, which the home map
		// may not have measured yet (the login opens this screen first).
		GlobalParams.initScreen(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.add_watch));
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		findViewById(R.id.add_device_btn).setOnClickListener(this);
		dialog = new WaitDialog(this, R.style.wait_dialog);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finishOperation();
			break;
		case R.id.add_device_btn:
			new AddDeviceDialog(this, new EditDialogCallBack() {

				@Override
				public void inputOver(String msg) {
					imei = msg;
					Intent intent = new Intent(AddDeviceActivity.this, SetBaseInfoActivity.class);
					intent.putExtra("imei", imei);
					startActivityForResult(intent, REQUEST_BASE_INFO);
				}
			}).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BASE_INFO:
			if (resultCode == RESULT_OK) {
				dialog.show();
				NetUtils.loadData(mHandler, new AddTerminalParams(data.getStringExtra("imei"), GlobalParams.userkey,
						GlobalParams.userid, data.getStringExtra("name"), data.getStringExtra("phone")), this);
			}
			break;
		case REQUEST_GENDER:
			// SetGenderActivity answers with the gender as its result code; Back gives none.
			if (resultCode == 1 || resultCode == 2) {
				gender = resultCode;
				Intent intent = new Intent(this, SetWeightAndHeightActivity.class);
				intent.putExtra("imei", imei);
				startActivityForResult(intent, REQUEST_DETAILS);
			} else {
				finishOperation();
			}
			break;
		case REQUEST_DETAILS:
			if (resultCode == RESULT_OK) {
				UserInfo userinfo = (UserInfo) data.getSerializableExtra("userinfo");
				dialog.show();
				NetUtils.loadData(mHandler, new UpdateUserTerminalInfoParams(GlobalParams.userkey, userterminalid, "", "",
						userinfo.phoneNumber, userinfo.nickName, "", userinfo.height, userinfo.weight, gender), this);
			} else {
				finishOperation();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishOperation();
	}

	private void finishOperation() {
		if ("gomainact".equals(getIntent().getStringExtra("finish_operation"))) {
			startActivity(new Intent(this, MyMainActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		mHandler.isDestroy = true;
	}
}
