/*
 * Startup screen that picks the first real screen from a saved login flag and saved credentials in
 * the KidSys preferences. If the flag is set and the stored username is non-empty, it sends a
 * login JSON through TcpAsyncTask, and loginhandler opens the main screen (net true or false) or
 * the login screen. Otherwise handler opens the login screen after a 2000 ms delay. Each path
 * finishes this activity once the next one is started.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gardenor.ecare.util.TcpAsyncTask;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	
	Context context;
	
	private String username;
	private String password;
	SharedPreferences sp;

	WaitDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		context=this;
		
		sp =getSharedPreferences("KidSys", Context.MODE_PRIVATE);
		// The saved flag alone is not enough: an empty stored username overrides it below. For
		// example, loginstate true with username "" still leads to the login screen after the
		// delay.
		loginstate=sp.getBoolean("loginstate", false);
		username=sp.getString("oldusername","");
		password=sp.getString("oldpassword", "");
		
		if(username.equals("")){
			loginstate=false;
		}
		
		if(loginstate){
			
			//登陆
			String jsonloginData=getJsonData(username,password);
			TcpAsyncTask tcpAsyncTask=new TcpAsyncTask(dialog,loginhandler,context);
			tcpAsyncTask.execute(jsonloginData);
		}else{
			Thread thread = new Thread() {
				@Override
				public void run() {
					// handler was created on the main thread when the fields were initialised, so
					// the delayed message is handled there, even though it is sent from this
					// worker thread.
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			};
			thread.start();
		}
	}

	/**
	 * Message what 1 opens LoginActivity; what 100 opens MyMainActivity with net set to true.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent tologinintent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(tologinintent);
				finish();
				break;
			case 100:
				Intent indexintent = new Intent(LoadingActivity.this,
						MyMainActivity.class);
				indexintent.putExtra("net", true);
				startActivity(indexintent);
				finish();
				break;
			}
		}
	};
	
	/**
	 * This initialiser runs at construction; onCreate overwrites the value from preferences before
	 * it is read.
	 */
	boolean loginstate=false;
	
	/**
	 * Handles the login outcome codes 0 (main screen, net true), 1 (toast, back to login) and
	 * 0x1F1 (main screen, net false).
	 */
	Handler loginhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SharedPreferences sp = LoadingActivity.this
						.getSharedPreferences("KidSys",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.commit();
				Intent toindextintent = new Intent(LoadingActivity.this,
						MyMainActivity.class);
				toindextintent.putExtra("net", true);
				startActivity(toindextintent);
				finish();
				break;
			case 1:
				// 密码错误重新登陆
				Toast.makeText(LoadingActivity.this, "密码错误请重新登录", Toast.LENGTH_SHORT)
						.show();
				Intent tologinintent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(tologinintent);
				finish();
				break;
			
			case 0x1F1:
				Intent noNettoindextintent = new Intent(LoadingActivity.this,
						MyMainActivity.class);
				noNettoindextintent.putExtra("net", false);
				startActivity(noNettoindextintent);
				finish();
				break;
			}
		}
	};

	/**
	 * Builds the login request with the keys userpwd, username and cmd=login, and returns null if
	 * a put throws JSONException.
	 */
	private String getJsonData(String username, String password) {
		String jsondata = null;
		try {
			JSONObject object = new JSONObject();
			object.put("userpwd", password);
			object.put("username", username);
			object.put("cmd", "login");
			jsondata = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsondata;
	}

}
