/*
 * Splash screen that starts an app-update check and an automatic login, then opens the main
 * screen, the guide or the login screen. Both network replies come back to one handler, which
 * records the outcome in hasNewApp, appInfo and isLogin. A message 0 posted one second after start
 * calls checkIsLogin, which re-checks every 100 ms until the login outcome is known. If an update
 * is flagged, the update dialog is shown first, and the next screen opens when it is dismissed.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.gardenor.ecare.extra.dialog.MyUpdateCommitDialog;
import com.gardenor.ecare.extra.dialog.UpdateCommitDialogCallBack;
import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.ecare.extra.net.GetNewAppParams;
import com.gardenor.ecare.extra.net.GetNewAppResult;
import com.gardenor.ecare.extra.net.LoginParams;
import com.gardenor.ecare.extra.net.LoginResult;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;

public class SplashActivity extends Activity {

	/**
	 * Set only by the version reply and read only in checkIsLogin, so a reply that arrives after
	 * the next screen has opened has no effect.
	 */
	private boolean hasNewApp;
	private GetNewAppResult appInfo;
	/**
	 * Login outcome: 0 while the request is pending, 1 when logged in or offline with saved
	 * credentials, 2 when the user has to log in again.
	 */
	private int isLogin;

	private MyHandler handler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkIsLogin();
				break;
			case 1002:
				String result = (String) msg.obj;
				if(result != null) {
					int ret = NetUtils.firstParse(result);
					if(ret == 0) {
						// On success, the returned userid and userkey become the global session
						// values.
						GlobalParams.isLogin = true;
						LoginResult loginResult = NetUtils.secondParse(LoginResult.class, result);
						GlobalParams.userid = loginResult.userid;
						GlobalParams.userkey = loginResult.userkey;
						isLogin = 1;
					} else {
						PromptManager.toast(getApplicationContext(), getString(R.string.login_again));
						isLogin = 2;
					}
				} else {
					// 无网络时使用本地保存的登录信息
					GlobalParams.userkey = SPUtils.getString(SplashActivity.this, "userkey", null);
					GlobalParams.userid = SPUtils.getString(SplashActivity.this, "userid", null);
					isLogin = 1;
				}
				break;
			case 1047:			//新版本更新
				String appResult = (String) msg.obj;
				if (appResult != null) {
					int firstParse = NetUtils.firstParse(appResult);
					if (0 == firstParse) {
						appInfo = NetUtils.secondParse(GetNewAppResult.class,
								appResult);
						// Only a reply that carries a download url can flag an update.
						if (null != appInfo.url) {

							String version = SPUtils.getString(getApplicationContext(), "new_app_version", null);

							// A version different from the stored one clears any earlier ignore
							// choice, so declining one version does not hide the next.
							if (!appInfo.ver.equals(version)) {
								// 新版本，保存新版本号 重置用户选择不再提醒
								SPUtils.saveString(getApplicationContext(), "new_app_version", appInfo.ver);
								SPUtils.saveBoolean(getApplicationContext(), "ignore_new_app", false);
								// 提示用户更新
								hasNewApp = true;
							} else {
								// 用户选择过不再提醒的版本不再提示
								hasNewApp = !SPUtils.getBoolean(getApplicationContext(), "ignore_new_app", false);
							}

						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Removing the pending message 0 stops the re-checking before the back key closes the
			// splash, so no later jump opens another screen.
			handler.removeMessages(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);

		// 请求服务器版本更新，显示版本更新提示界面
		String state = Environment.getExternalStorageState();
		// The update check is requested only when external storage is mounted; otherwise hasNewApp
		// stays false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (null != packageInfo) {
				// Sends the installed versionCode and the channel string; the reply arrives as
				// message 1047.
				NetUtils.loadData(handler, new GetNewAppParams(
						1,
						packageInfo.versionCode + "",
						getResources().getString(R.string.gardenor_location_channel)),
						this);
			}
		}

		tryLogin();			//重新调用登录接口
		handler.sendEmptyMessageDelayed(0, 1000L);
	}

	/**
	 * 跳转到主界面
	 */
	private void jumpToMainAct() {
		Intent intent = new Intent(this, MyMainActivity.class);
		startActivity(intent);
		finish();
	}


	/**
	 * 跳转到登陆界面（首次运行先进引导页）
	 */
	private void jumpToLoginAct() {
		// The showguide preference defaults to true, so with nothing saved the guide screen opens
		// first.
		Intent intent = new Intent(this, SPUtils.getBoolean(this, "showguide", true) ? GuideActivity.class : LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.isDestroy = true;
	}

	private void tryLogin() {
		String username = SPUtils.getString(this, "username", null);
		String password = SPUtils.getString(this, "password", null);
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			NetUtils.loadData(handler, new LoginParams(username, password),
					this);
		} else {
			// Without saved credentials no request is made, and the login screen is chosen
			// directly.
			isLogin = 2;
		}
	}
	
	private void checkIsLogin() {
		if (!hasNewApp) {
			if (isLogin == 1) {
				jumpToMainAct();
			} else if (isLogin == 2) {
				jumpToLoginAct();
			} else {
				// Login still pending: check again in 100 ms.
				handler.sendEmptyMessageDelayed(0, 100);
			}
		} else {
			MyUpdateCommitDialog myNewAppDialog = new MyUpdateCommitDialog(
					SplashActivity.this, appInfo, new UpdateCommitDialogCallBack() {

						@Override
						public void onCommit() {
							Intent service = new Intent(SplashActivity.this,
									MainService.class);
							// Asks MainService to download, using type 2016 and the update url.
							service.putExtra("type", 2016);
							// 传递下载相关信息
							service.putExtra("url", appInfo.url);
							startService(service);
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// 将用户取消选择保存到SP
							SPUtils.saveBoolean(getApplicationContext(),
									"ignore_new_app", isChecked);
						}
					});
			myNewAppDialog.show();
			myNewAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The next screen waits for the dialog to close. If login is still pending,
					// hasNewApp is cleared so the next check opens a screen instead of showing the
					// dialog again.
					if (isLogin == 1) {
						jumpToMainAct();
					} else if (isLogin == 2) {
						jumpToLoginAct();
					} else {
						hasNewApp = false;
						handler.sendEmptyMessageDelayed(0, 100);
					}
				}
			});
		}
	}
	
	

}
