/*
 * Login form: the user types a phone number and a password, a tap on register_button sends them
 * through NetUtils.loadData, and the MyHandler field receives the reply. A reply whose
 * NetUtils.firstParse code is 0 stores the credentials, userid and userkey in SPUtils and
 * GlobalParams and opens MyMainActivity. Other outcomes show a toast and keep the form open. The
 * forgot-password and enroll screens are started with request code 1 and can hand a phone number
 * back through onActivityResult.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.gardenor.ecare.entity.Termina;
import com.gardenor.ecare.extra.net.LoginParams;
import com.gardenor.ecare.extra.net.LoginResult;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;

import java.util.ArrayList;

public class LoginActivity extends Activity implements View.OnClickListener {

	EditText username_edittext;// 手机号码
	EditText password_edittext;// 登录密码
	String username = null;
	String password = null;
	
	ArrayList<Termina> terminas=new ArrayList<Termina>();

	/**
	 * Created in initView; shown before each request and dismissed by the handler when the reply
	 * arrives.
	 */
	WaitDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		initView();

	}

	private void initView() {
		// 控件的绑定，和点击事件的监听
		findViewById(R.id.register_button).setOnClickListener(this);
		findViewById(R.id.enroll_button).setOnClickListener(this);

		username_edittext = (EditText) findViewById(R.id.username_edittext);// 手机号
		password_edittext = (EditText) findViewById(R.id.password_edittext);// 密码

		findViewById(R.id.forgotPassword_textview).setOnClickListener(this);

		dialog = new WaitDialog(this, R.style.wait_dialog);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotPassword_textview:
			// 忘记密码按钮的点击事件
			Intent intentforgetpss = new Intent(this, GetMessageActivity.class);
			// The typed text is passed on even when it is empty, so the next screen can start from
			// whatever is already entered.
			String phoneNumber = username_edittext.getText().toString();// 获取电话号码
			intentforgetpss.putExtra("phoneNumber", phoneNumber);// 将电话号码传递到获取短信验证码的界面上
			startActivityForResult(intentforgetpss, 1);
			break;
		case R.id.register_button:
			// 登录按钮的点击事件
			username = username_edittext.getText().toString();
			password = password_edittext.getText().toString();

			// Both fields must be non-empty. Otherwise no request is sent and the wait dialog
			// stays hidden.
			if (username.equals("") || password.equals("")) {
				PromptManager.toast(getApplicationContext(), getString(R.string.input_empty));
				return;
			}

			dialog.show();
			// 网络连接
			NetUtils.loadData(handler, new LoginParams(username, password), this);
			break;
		case R.id.enroll_button:
			// 注册用户的点击事件
			Intent intentenroll = new Intent(this, RegisterActivity.class);
			startActivityForResult(intentenroll, 1);
			break;
		}

	}

	/**
	 * 注册或找回密码后的返回，返回过来的是手机号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both screens are started with request code 1, and a result counts only when it comes
		// back with resultCode 1; data is then expected to carry phoneNumber.
		if (requestCode == 1 && resultCode == 1) {
			String phoneNumber;
			phoneNumber = data.getStringExtra("phoneNumber");
			username_edittext.setText(phoneNumber);
			// Places the cursor after the last character, so an 11-digit number puts it at
			// position 11; focus then moves to the password field.
			username_edittext.setSelection(phoneNumber.length());
			password_edittext.requestFocus();
		}
	}

	/**
	 * 跳到主页面
	 */
	private void jumpToMainAct() {
		Intent intent = new Intent(this, MyMainActivity.class);
		startActivity(intent);
		finish();
	}

	private MyHandler handler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog closes for every message, including ones
			// not handled below.
			dialog.dismiss();
			switch (msg.what) {
			case 1002:
				// 0 登录成功，否则账号或密码错误
				String result = (String) msg.obj;
				// A null result is reported as no connection. A non-null result is parsed once for
				// its code, and parsed again into LoginResult only when that code is 0.
				if (result != null) {
					int code = NetUtils.firstParse(result);
					if (code == 0) {
						// 保存账号密码
						SPUtils.saveString(getApplicationContext(), "username", username);
						SPUtils.saveString(getApplicationContext(), "password", password);
						GlobalParams.isLogin = true;

						// 解析其它参数
						LoginResult loginResult = NetUtils.secondParse(LoginResult.class, result);

						// 保存userid
						GlobalParams.userid = loginResult.userid;

						// 保存userkey
						GlobalParams.userkey=loginResult.userkey;
						SPUtils.saveString(getApplicationContext(), "userkey", loginResult.userkey);
						// 保存userid
						SPUtils.saveString(getApplicationContext(), "userid", loginResult.userid);

						// 跳到主页面
						jumpToMainAct();

					} else {
						PromptManager.toast(getApplicationContext(), getString(R.string.account_password_wrong));
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}

				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the handler's isDestroy flag when the activity is destroyed, because the request
		// started in onClick can still reply afterwards.
		handler.isDestroy = true;
	}

}
