/*
 * Shows a bundled HTML agreement page in a WebView under a title bar whose left icon closes the
 * screen; onCreate sets the layout, binds views, then loads the page.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardenor.icare.old.R;

public class AgreementActivity extends BaseActivity implements View.OnClickListener{

	WebView agreement_webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// Must run before initData, which uses the WebView field assigned here.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView)findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.about_install_permission));
		
		agreement_webview = (WebView)findViewById(R.id.agreement_webview);
	}

	private void initData() {
		// Reads the page from the app's packaged assets folder, not the network.
		agreement_webview.loadUrl("file:///android_asset/agreement2.html");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		}
	}
}
