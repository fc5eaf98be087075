/*
 * Base screen that reacts when Android restores its saved state. It reloads the user key and id
 * from SPUtils into GlobalParams, marks the user logged in, then restarts at MyMainActivity and
 * finishes itself.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;

public class BaseActivity extends Activity{
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalParams.userkey = SPUtils.getString(this, "userkey", null);
		GlobalParams.userid = SPUtils.getString(this, "userid", null);
		GlobalParams.isLogin = true;
		Intent intent = new Intent(this, MyMainActivity.class);
		startActivity(intent);
		finish();
	};
}
