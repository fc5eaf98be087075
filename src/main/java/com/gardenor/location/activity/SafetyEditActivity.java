package com.gardenor.location.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.net.LocationParams;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.viewcontroller.BSEViewController;
import com.gardenor.location.viewcontroller.BaseSEViewController;

/**
 * 安全区域编辑: hosts BSEViewController, which reads the extras and draws the fence.
 */
public class SafetyEditActivity extends Activity {
	private BaseSEViewController mViewController;
	private MyHandler handler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1008:
				// No reply or a refusal counts as no position: the controller then falls back to
				// the phone's fix once.
				String json = (String) msg.obj;
				LocationResult locationResult = null;
				if (json != null && NetUtils.firstParse(json) == 0) {
					locationResult = NetUtils.secondParse(LocationResult.class, json);
				}
				mViewController.processData(locationResult);
				break;
			default:
				break;
			}
		}

	};

	public void getTerminalLocation(LocationParams locationParams) {
		NetUtils.loadData(handler, locationParams, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewController = new BSEViewController(this);
		mViewController.onCreate(savedInstanceState);
	}

	/**
	 * 100: the place search gives its point. 10087: the details screen saved the fence (10088), so
	 * the list that opened this editor reloads on 10087.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			mViewController.processSearchLocation(data.getDoubleExtra("lat", 0),
					data.getDoubleExtra("lng", 0));
		} else if (requestCode == 10087 && resultCode == 10088) {
			setResult(10087);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.isDestroy = true;
		mViewController.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mViewController.onLowMemory();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mViewController.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mViewController.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mViewController.onSaveInstanceState(outState);
	}

}
