/*
 * Shows the system settings screen. The back arrow and the hardware back key close it, and three
 * rows open offline maps, open the about screen or log the user out. A collapsible radio group
 * picks how notifications are delivered. The choice is stored in shared preferences under
 * "notify_setting" as a number from 1 to 4: initNotifyRadioGroup reads it into the group and its
 * label, and onCheckedChanged writes each new pick back. Logging out empties the session held in
 * GlobalParams and the saved credentials, starts MainService with an extra, and replaces every
 * open activity with the login screen.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.utils.AnimationUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup notify_detail_group;
	private ImageView notify_right_iv;
	private TextView notify_desc_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}
	
	private void initView() {

		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		
		TextView title_bar_name = (TextView)findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.system_settings));
		
		// 退出账号
		findViewById(R.id.exit_account).setOnClickListener(this);
		// 离线地图
		findViewById(R.id.Offline_maps_layout).setOnClickListener(this);
		// 关于
		findViewById(R.id.about_layout).setOnClickListener(this);
		
		notify_detail_group = (RadioGroup)findViewById(R.id.notify_detail_group);
		notify_right_iv = (ImageView)findViewById(R.id.notify_right_iv);
		notify_desc_tv = (TextView)findViewById(R.id.notify_desc_tv);
		
		findViewById(R.id.show_notify_detail_rl).setOnClickListener(this);
		
		// The saved choice is checked before the listener is attached on the next line, so
		// restoring it does not write the same value back to preferences.
		initNotifyRadioGroup();
		notify_detail_group.setOnCheckedChangeListener(this);
		
	}

	private void initNotifyRadioGroup() {
		int index = 0;
		// A missing preference defaults to 1, which selects the sound option. A stored value
		// outside 1 to 4 matches no case, so the label keeps its layout text and 0 is passed to
		// check.
		int notify_setting = SPUtils.getInt(getApplicationContext(), "notify_setting", 1);
		switch(notify_setting){
		case 1:
			index = R.id.notify_radioBtn1;
			notify_desc_tv.setText(getString(R.string.sound));
			break;
		case 2:
			index = R.id.notify_radioBtn2;
			notify_desc_tv.setText(getString(R.string.vibration));
			break;
		case 3:
			index = R.id.notify_radioBtn3;
			notify_desc_tv.setText(getString(R.string.sound_and_vibration));
			break;
		case 4:
			index = R.id.notify_radioBtn4;
			notify_desc_tv.setText(getString(R.string.mute));
			break;
		}
		notify_detail_group.check(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed here, returning true, so processBackMotion alone decides
		// what closing means.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			processBackMotion();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 处理按手机上返回键的动作
	 */
	private void processBackMotion() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:

			processBackMotion();
			break;
		// 退出当前账号
		case R.id.exit_account:
			//退出账号
			ExitAccount();
			break;
		// 离线地图
		case R.id.Offline_maps_layout:
			
			Intent offlineIntent = new Intent(this,MapOfflineActivity.class);
			startActivity(offlineIntent);
			break;
		// 关于
		case R.id.about_layout:

			Intent aboutIntent = new Intent(this,AlterActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.show_notify_detail_rl:
			
			// The header row toggles the radio group. The arrow turns from 0 to 90 degrees when
			// opening and from 90 back to 0 when closing, over 200 ms, so its angle follows the
			// visibility.
			if(notify_detail_group.getVisibility() == View.VISIBLE){
				notify_detail_group.setVisibility(View.GONE);
				AnimationUtils.rotateAnimation(notify_right_iv, 90, 0, 200);
			}else{
				notify_detail_group.setVisibility(View.VISIBLE);
				AnimationUtils.rotateAnimation(notify_right_iv, 0, 90, 200);
			}
			
			break;
		}
	}

	/**
	 * 退出当前账号
	 */
	private void ExitAccount() {
		// 置空数据
		GlobalParams.isLogin = false;
		// The session fields and the stored username and password are all emptied, so the next
		// screen starts with no account.
		GlobalParams.userid = null;
		GlobalParams.userkey = null;
		
		SPUtils.saveString(getApplicationContext(), "username", "");
		SPUtils.saveString(getApplicationContext(), "password", "");
		
		GlobalParams.dict.clear();
		GlobalParams.terminalList = null;
		
		// The service is told about the logout through an Intent extra "type" set to 2.
		Intent intent = new Intent(this,MainService.class);
		intent.putExtra("type", 2);
		startService(intent);
		
		//跳转到登录页
		Intent exitintent = new Intent(this, com.gardenor.ecare.extra.login.LoginActivity.class);
		// The login screen is started before this and every activity tracked by AppManager is
		// finished, so a screen is running while the stack is torn down.
		startActivity(exitintent);
		finish();
		AppManager.getInstatnce().finishAllActivity();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each pick saves its number and updates the summary label, using the same mapping
		// initNotifyRadioGroup reads back. For example, the third button stores 3 and shows the
		// sound-and-vibration text.
		switch(checkedId){
		case R.id.notify_radioBtn1:
			SPUtils.saveInt(getApplicationContext(), "notify_setting", 1);
			notify_desc_tv.setText(getString(R.string.sound));
			break;
		case R.id.notify_radioBtn2:
			SPUtils.saveInt(getApplicationContext(), "notify_setting", 2);
			notify_desc_tv.setText(getString(R.string.vibration));
			break;
		case R.id.notify_radioBtn3:
			SPUtils.saveInt(getApplicationContext(), "notify_setting", 3);
			notify_desc_tv.setText(getString(R.string.sound_and_vibration));
			break;
		case R.id.notify_radioBtn4:
			SPUtils.saveInt(getApplicationContext(), "notify_setting", 4);
			notify_desc_tv.setText(getString(R.string.mute));
			break;
		}
	}

}
