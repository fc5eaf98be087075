/*
 * Shows the online support chat page in a WebView with JavaScript enabled, under a title bar whose
 * back icon closes the screen. The page address comes from the "ecare.chat.url" system property,
 * with a built-in default, and the query depends on login state.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;

public class OnlineServiceActivity extends BaseActivity {
	private WebView mWebView;
	/**
	 * Read once per instance; query parameters are added in initDate.
	 */
	private String page = System.getProperty("ecare.chat.url", "http://203.0.113.10:8060/HollySNS_EDU/chat/wapchat.html");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_service);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置title
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.online_service));
		
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		initDate();
	}
	private void initDate() {
		// Logged-in users load with type=3 and their saved "username" as userid, and nothing loads
		// if none is saved. Guests get type=4.
		if (GlobalParams.isLogin) {
			String phone = SPUtils.getString(getApplicationContext(), "username", "");
			if (!phone.isEmpty()) {
				mWebView.loadUrl(page + "?type=3&userid=" + phone);
			}
		}else{
			mWebView.loadUrl(page + "?type=4");
		}
	
	}
}
