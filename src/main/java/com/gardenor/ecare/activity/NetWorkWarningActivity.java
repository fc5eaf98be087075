/*
 * Shows a local HTML page in a WebView under a title bar that reads the no-connection string, and
 * the left title-bar icon closes the screen.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardenor.icare.old.R;

public class NetWorkWarningActivity extends BaseActivity implements View.OnClickListener{
	
	WebView agreement_webview;
	TextView title_bar_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_warning);
		// initView must run first, because initData uses the views it looks up.
		initView();
		initData();
	}

	private void initData() {
		// The page is read from the APK's assets folder, so it displays without a network.
		agreement_webview.loadUrl("file:///android_asset/network_warning.htm");
		title_bar_name.setText(getString(R.string.app_no_connection));
	}

	private void initView() {

		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		agreement_webview = (WebView) findViewById(R.id.agreement_webview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;

		default:
			break;
		}

	}

}
