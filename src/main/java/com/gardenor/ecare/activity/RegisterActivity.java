/*
 * Registration screen with two server calls made through TcpAsyncTask. The code button checks the
 * phone number, sends a getvalidcode command and starts a one-second countdown on the button. The
 * complete button checks the fields and sends a register command. Replies to the code request go
 * to valicodehandler, while register replies and countdown ticks go to handler. A successful
 * registration returns the username to the caller and finishes the screen. Once onDestroy sets
 * isDestroy, both handlers ignore every message.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.util.TcpAsyncTask;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterActivity extends Activity implements OnClickListener {
	private Button message_button;
	private Button complete_button;
	EditText username_register;
	EditText password_register;
	EditText message_register;
	/**
	 * Seconds left in the countdown. The timer thread decrements it, and both handlers reset it to
	 * 60 when the button is re-enabled.
	 */
	int time=60;
	String json="";
	String validcodeJson="";
	String phoneNumber="";
	String username;
	String password;
	String validcode;
	Context context;
	WaitDialog dialog;
	Timer timer;
	private boolean isDestroy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context=this;
		initView();
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.register));
		message_button = (Button) findViewById(R.id.message_button);
		message_button.setOnClickListener(this);
		complete_button = (Button) findViewById(R.id.complete_button);
		complete_button.setOnClickListener(this);
		username_register = (EditText) findViewById(R.id.username_register);
		username_register.requestFocus();
		password_register = (EditText) findViewById(R.id.password_register);
		message_register = (EditText) findViewById(R.id.message_register);
		dialog=new WaitDialog(this, R.style.wait_dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_button:// 完成
			username=username_register.getText().toString().trim();
			password=password_register.getText().toString().trim();
			validcode=message_register.getText().toString();
			// Checks run in order (empty field, password under 6 characters, no network), and each
			// failure shows a toast and sends nothing.
			if(username.equals("")||password.equals("")||validcode.equals("")){
				PromptManager.toast(getApplicationContext(), "输入项不能为空");	
				return;
			}else{
				if(password.length()<6){
					PromptManager.toast(getApplicationContext(), "密码不能少于6位");
					break;
				}else{
					if (!NetUtils.checkNet(getApplicationContext())){
						PromptManager.toast(getApplicationContext(), "请检查网络连接");
						break;
					}
					json=getJsonData(username,password,validcode);
					TcpAsyncTask tcpAsyncTask=new TcpAsyncTask(dialog,handler,context);
					dialog.show();
					tcpAsyncTask.execute(json);
				}
			}
			break;
		case R.id.message_button:// 获取验证码
			phoneNumber=username_register.getText().toString();
			// Accepts 11 digits beginning with 1 followed by one of 3, 4, 5, 7, 8 or 9; for
			// example, 13812345678 passes and 12812345678 does not.
			if(phoneNumber.matches("^1[3|4|5|7|8|9][0-9]{9}$")){
				if (!NetUtils.checkNet(getApplicationContext())){
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
					break;
				}
				validcodeJson=getValicodeJsonData(phoneNumber);
				TcpAsyncTask tcpAsyncTask=new TcpAsyncTask(dialog,valicodehandler,context);
				tcpAsyncTask.execute(validcodeJson);
				dialog.show();
				//创建timer并设置计时任务
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						time--;
						if (time >= 0)
							handler.sendEmptyMessage(11);
						else
							handler.sendEmptyMessage(10);
					}
				}, 0, 1000);			
			}else{
				PromptManager.toast(getApplicationContext(), "手机号码格式不正确");
			}
			break;
		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
	Handler valicodehandler=new Handler(){
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				switch (msg.what) {
				// Codes: 0 means the code was sent; 2 means the username exists, which also stops
				// the countdown and re-enables the button; 501 only closes the dialog.
				case 0:
					PromptManager.toast(getApplicationContext(), getString(R.string.sending_sms));
					dialog.dismiss();
					break;	
				case 2:
					PromptManager.toast(getApplicationContext(), "用户名已存在");
					if (timer != null)
						timer.cancel();
					message_button.setText("重新获取");
					time = 60;
					message_button.setBackgroundResource(R.drawable.gardenor_location_selector_blue_btn);
					message_button.setEnabled(true);
					break;	
				
				case 501:
					dialog.dismiss();
					break;
				}
			}
		}
	};
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				switch (msg.what) {
				case 0:// 注册成功
					PromptManager.toast(getApplicationContext(), "注册成功");
					dialog.dismiss();
					Intent data = new Intent();
					data.putExtra("phoneNumber", username);
					// Result code 1, with the username under the phoneNumber extra, is what the
					// caller receives after a successful registration.
					RegisterActivity.this.setResult(1, data);
					RegisterActivity.this.finish();
					break;
				case 2:
					dialog.dismiss();
					PromptManager.toast(getApplicationContext(), "用户名已存在");
					break;
				case 6:
					dialog.dismiss();
					PromptManager.toast(getApplicationContext(), "验证码错误");
					break;
				case 10://计时结束
					dialog.dismiss();
					if (timer != null)
						timer.cancel();
					message_button.setText("重新获取");
					time = 60;
					message_button.setBackgroundResource(R.drawable.gardenor_location_selector_blue_btn);
					message_button.setEnabled(true);
					break;
				case 11://计时中
					// Every tick dismisses the wait dialog and keeps the button disabled while it
					// shows the remaining seconds.
					dialog.dismiss();
					message_button.setEnabled(false);
					message_button.setBackgroundResource(R.drawable.autocode_gr);
					message_button.setText(time + "");		
					break;
				}
			}
		}
	};
	// 注册请求
	private String getJsonData(String username,String password,String validcode) {
		// Builds the register command; the result stays null only if a JSONObject.put call throws.
		String jsonData = null;
		try {
			JSONObject jsonObject= new JSONObject();
			jsonObject.put("userpwd", password);
			jsonObject.put("username", username);
			jsonObject.put("validcode",validcode);
			jsonObject.put("cmd","register");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	// 获取验证码
	private String getValicodeJsonData(String phoneNumber) {
		String jsonData = null;
		try {
			JSONObject jsonObject= new JSONObject();
			jsonObject.put("phone", phoneNumber);
			jsonObject.put("cmd","getvalidcode");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	@Override
	protected void onDestroy() {
		// The timer is cancelled before isDestroy is set, so no new ticks are posted once teardown
		// starts.
		if (timer != null)
			timer.cancel();
		isDestroy=true;
		super.onDestroy();
	}
}
