package com.gardenor.ecare.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardenor.icare.old.R;

/**
 * 关于：应用名称和版本号（取自 PackageManager）
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.about));
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.about_name_tv)).setText(pm.getApplicationLabel(getApplicationInfo()));
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.about_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_iv) {
			finish();
		}
	}
}
