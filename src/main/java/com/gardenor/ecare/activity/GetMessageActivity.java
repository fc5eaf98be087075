/*
 * Requests password recovery for a phone number. The number field is prefilled from the
 * "phoneNumber" intent extra, and the complete button is enabled only while the text matches
 * regex_username. A click shows the wait dialog and sends ForgetPassParams through
 * NetUtils.loadData. myHandler closes the dialog, and on success returns the number to the caller
 * as result 1.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.ForgetPassParams;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;

public class GetMessageActivity extends Activity implements
		View.OnClickListener {
	Button complete_button;
	EditText password_register;
	Context context;
	WaitDialog dialog;
	private String phoneNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmessage);
		context = GetMessageActivity.this;
		dialog=new WaitDialog(this,R.style.wait_dialog);
		// A touch outside the wait dialog does not close it while a request is pending.
		dialog.setCanceledOnTouchOutside(false);
		initView();
		initData();
	}

	private void initData() {
		// This local shadows the phoneNumber field, which is set only when the button is clicked.
		// The watcher added in initView is already attached, so the setText below also triggers
		// it.
		String phoneNumber = getIntent().getStringExtra("phoneNumber");

		if (!TextUtils.isEmpty(phoneNumber)) {
			password_register.setText(phoneNumber);
			password_register.setSelection(phoneNumber.length());
			// An empty or non-matching extra leaves the button disabled until the user edits the
			// number into a matching form.
			if (!phoneNumber.matches(getString(R.string.regex_username))) {
				complete_button.setEnabled(false);
			}
		}else {
			complete_button.setEnabled(false);
		}
		
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		password_register = (EditText) findViewById(R.id.password_register);
		complete_button = (Button) findViewById(R.id.complete_button);
		complete_button.setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.get_password));
		
		password_register.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputNumber=s.toString().trim();
				// Re-checks the trimmed text on every edit, so surrounding spaces do not keep a
				// valid number from enabling the button.
				if (inputNumber.matches(getString(R.string.regex_username))) {
					complete_button.setEnabled(true);
				}else {
					complete_button.setEnabled(false);
				}
			}
		});
	}

	String number = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_button:
			number = password_register.getText().toString().trim();
			dialog.show();
			phoneNumber=number;
			NetUtils.loadData(myHandler, new ForgetPassParams( number), this);
			break;
		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
	}

	private MyHandler myHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, for every message, including ones other
			// than 1034.
			dialog.dismiss();
			switch (msg.what) {
			case 1034:
				String result = (String) msg.obj;
				if (result != null) {
					int retCode = NetUtils.firstParse(result);

					// Any nonzero code, not only an unknown number, shows the
					// phonenumber_not_exist toast.
					if (retCode == 0) {
						PromptManager.toast(context,
								getString(R.string.sending_sms));
						Intent data = new Intent();
						data.putExtra("phoneNumber", phoneNumber);
						setResult(1, data);
						finish();
					} else {
						PromptManager.toast(context,
								getString(R.string.phonenumber_not_exist));
					}
				} else {
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myHandler.isDestroy = true;
	}
}
