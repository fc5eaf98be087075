/*
 * Collects a nickname and phone number for a watch being added. It hands them back to the caller,
 * together with the imei from the starting intent, through setResult(RESULT_OK) and finish.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.MyInputFilter;
import com.gardenor.location.extra.PromptManager;

/**添加手表
 * 
 * 基本信息(手表昵称,手机号码)
 */
public class SetBaseInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText base_info_name;
	private EditText base_info_phone;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setbaseinfo);
		// Not checked here; it is passed back unchanged in the result.
		imei = getIntent().getStringExtra("imei");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("添加手表");
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);		
		base_info_name = (EditText) findViewById(R.id.base_info_name);
		base_info_name.requestFocus();		
		base_info_phone = (EditText) findViewById(R.id.base_info_phone);		
		base_info_name.setFilters(new InputFilter[]{new MyInputFilter()});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			// Leaving by the back button sets no result, so the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.commit_btn:
			String name = base_info_name.getText().toString().trim();
			String phone = base_info_phone.getText().toString().trim();
			// Both fields are trimmed first. An empty name, or a phone that isn't 3 to 16 digits,
			// shows a toast and keeps the page open; a leading '+' therefore fails the check.
			if ("".equals(name)) {
				PromptManager.toast(getApplicationContext(), "昵称不能为空");
				break;
			} else if (!phone.matches("\\d{3,16}")) {
				PromptManager.toast(getApplicationContext(), "手机号码格式不正确");
				break;
			}
			Intent data = new Intent();
			data.putExtra("name", name);
			data.putExtra("phone", phone);
			data.putExtra("imei", imei);
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}
	
}
