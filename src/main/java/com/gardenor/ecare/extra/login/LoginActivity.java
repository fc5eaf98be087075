/*
 * Signs a user in with a trimmed username and password sent through NetUtils, showing a wait
 * dialog until the handler receives the reply. A reply with code 0 stores the user id and key in
 * GlobalParams and the credentials and key through SPUtils, then opens the main screen and
 * finishes; any other reply, or none, shows a toast. The forgotten-password and register screens
 * are started for a result, and their results either leave this screen or fill the input fields.
 * The logo is hidden while the soft keyboard shrinks the layout.
 */
package com.gardenor.ecare.extra.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.activity.AddDeviceActivity;
import com.gardenor.ecare.activity.GetMessageActivity;
import com.gardenor.ecare.activity.MyMainActivity;
import com.gardenor.ecare.extra.net.LoginParams;
import com.gardenor.ecare.extra.net.LoginResult;
import com.gardenor.ecare.extra.register.RegisterActivity;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText username_et;
	private EditText password_et;
	private WaitDialog dialog;
	private String username;
	private String password;
	private ImageView logo;

	private MyHandler handler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the wait dialog first, even one whose what is not 1002.
			dialog.dismiss();
			switch (msg.what) {
			// 登录请求的返回
			case 1002:
				String result1 = (String) msg.obj;
				if (result1 != null) {
					// A null body is treated as no connection; otherwise firstParse must return 0
					// before secondParse builds the LoginResult.
					int code = NetUtils.firstParse(result1);
					if (code == 0) {
						LoginResult loginResult = NetUtils.secondParse(
								LoginResult.class, result1);

						GlobalParams.isLogin = true;
						GlobalParams.userid = loginResult.userid;
						GlobalParams.userkey = loginResult.userkey;

						// The username and password saved here are the trimmed values read in
						// onClick when the login button was pressed.
						SPUtils.saveString(getApplicationContext(),
								"username", username);
						SPUtils.saveString(getApplicationContext(),
								"password", password);
						SPUtils.saveString(getApplicationContext(),
								"userkey", loginResult.userkey);
						SPUtils.saveString(getApplicationContext(),
								"userid", loginResult.userid);
						jumpToMainAct();
					} else {
						PromptManager.toast(getApplicationContext(),
								getString(R.string.account_password_wrong));
					}
				} else {
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		username_et = (EditText) findViewById(R.id.username_et);
		
		password_et = (EditText) findViewById(R.id.password_et);
		
		findViewById(R.id.login_btn).setOnClickListener(this);
		TextView forgotPassword_tv = (TextView) findViewById(R.id.forgotPassword_tv);
		forgotPassword_tv.setOnClickListener(this);
		forgotPassword_tv.getPaint().setAntiAlias(true);

		TextView rigister_tv = (TextView) findViewById(R.id.rigister_tv);
		rigister_tv.setOnClickListener(this);
		rigister_tv.getPaint().setAntiAlias(true);

		// Touching outside does not close the wait dialog, so it stays until a reply reaches the
		// handler.
		dialog = new WaitDialog(this, R.style.wait_dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		logo = (ImageView)findViewById(R.id.logo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listenerSoftInput();
	}

	// 监听软键盘的弹出，去隐藏logo
	private void listenerSoftInput() {
		final View activityRootView = findViewById(R.id.rootView);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(  
		         new ViewTreeObserver.OnGlobalLayoutListener() {  
		  
		                @Override  
		                public void onGlobalLayout() {  
		                   
		                     // heightDiff is how much shorter this view is than the window's root
		                     // view: 1920 against 1200 gives 720, over 100, so the logo is hidden.
		                     int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();  
		                     if (heightDiff > 100){
		                    	 logo.setVisibility(View.GONE);
		                     }else{
		                    	 logo.setVisibility(View.VISIBLE);
		                     }
		                }  
		     });
	}
	
	private void jumpToMainAct() {
		Intent intent = new Intent(this,MyMainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void jumpToAddDeviceAct(){
		// AddDeviceActivity gets a finish_operation extra of gomainact, and this screen finishes
		// so it is not left behind.
		String finish_operation = "gomainact";
		Intent intent = new Intent(this,AddDeviceActivity.class);
		intent.putExtra("finish_operation",finish_operation);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			username = username_et.getText().toString().trim();
			password = password_et.getText().toString().trim();
			// Both fields must be non-empty after trimming before the wait dialog shows and the
			// request is sent.
			if (!username.equals("") && !password.equals("")) {
				dialog.show();
				NetUtils.loadData(handler, new LoginParams(username, password),
						getApplicationContext());
			} else {
				PromptManager.toast(getApplicationContext(),
						getString(R.string.input_empty));
			}

			break;
		case R.id.forgotPassword_tv:
			// 填充进去
			String phoneNumber = username_et.getText().toString().trim();
			// Whatever is in the username field goes along as phoneNumber, even when it is empty.
			Intent getMessageIntent = new Intent(this, GetMessageActivity.class);
			getMessageIntent.putExtra("phoneNumber", phoneNumber);
			startActivityForResult(getMessageIntent, 1);
			break;
		case R.id.rigister_tv:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 100 and 200 are checked before the request code, so either started screen
		// can send the user on to the main or add-device screen.
		if (resultCode == 100) {
			jumpToMainAct();
		} else if (resultCode == 200) {
			jumpToAddDeviceAct();
		} else if (requestCode == 1 && resultCode == 1) {
			// Only a forgotten-password result of 1 refills the username with the returned phone
			// number and moves focus to the password field.
			String phoneNumber = data.getStringExtra("phoneNumber");
			if (phoneNumber != null) {
				username_et.setText(phoneNumber);
				password_et.requestFocus();
			}
		} else if (requestCode == 2 && resultCode == 2) {
			// These locals shadow the fields, so a register result does not change the username
			// and password saved after a later login.
			String username = data.getStringExtra("username");
			String password = data.getStringExtra("password");
			if (username != null) {
				if (password != null) {
					password_et.setText(password);
				}
				username_et.setText(username);
				// The password is filled only when present, and the cursor is placed at the end of
				// the username.
				username_et.setSelection(username.length());
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the handler's isDestroy flag, since the login reply arrives asynchronously and may
		// come after this activity is gone.
		handler.isDestroy = true;
	}
}
