/*
 * Lets a signed-in user change the password. onClick reads the three fields and checks them in a
 * fixed order. Once every check passes, it sends the old and new passwords through
 * NetUtils.loadData, together with the stored user key, user id and saved username. The reply
 * arrives at mHandler, which on success saves the new password to SPUtils and closes the screen.
 * The oldPassword and newPassword fields carry the values from the click to the handler, so the
 * saved value is the one that was sent.
 */
package com.gardenor.ecare.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.UpdateUserParams;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;

public class AlterActivity extends BaseActivity implements View.OnClickListener {
	EditText alter_oldpwd_edittext;
	EditText alter_newpwd_edittext;
	EditText alter_confirmpwd_edittext;
	Button alter_button_textview;
	Context context;
	WaitDialog waitDialog;
	String oldPassword;
	String newPassword;
	String confirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpassword);
		context =AlterActivity.this;
		waitDialog =new WaitDialog(this, R.style.wait_dialog);
		initView();
		initData();
	}

	private void initData() {
		// Puts the cursor in the old password field so typing can start at once.
		alter_oldpwd_edittext.requestFocus();
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.alter_password_title));
		
		alter_oldpwd_edittext =(EditText) findViewById(R.id.alter_oldpwd_edittext);
		alter_newpwd_edittext =(EditText) findViewById(R.id.alter_newpwd_edittext);
		alter_confirmpwd_edittext =(EditText) findViewById(R.id.alter_confirmpwd_edittext);
		alter_button_textview =(Button) findViewById(R.id.alter_button_textview);
		alter_button_textview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alter_button_textview:
			oldPassword =alter_oldpwd_edittext.getText().toString().trim();
			newPassword =alter_newpwd_edittext.getText().toString().trim();
			// Unlike the other two fields, the confirmation is not trimmed, so it must equal the
			// trimmed new password character for character.
			confirmPassword =alter_confirmpwd_edittext.getText().toString();
			// The checks run in order and only the first failing one shows a toast: an empty
			// field, a new password shorter than 6, a new password equal to the old one, then a
			// differing confirmation. For example, old "abc123" with new "abc12" stops at the
			// length check.
			if(oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")){
				PromptManager.toast(context, getString(R.string.input_empty));
			}else{
				if(newPassword.length() <6){
					PromptManager.toast(getApplicationContext(), getString(R.string.alter_password_error1));
				}else{
					if(oldPassword.equals(newPassword)){
						PromptManager.toast(context, getString(R.string.alter_password_error2));
					}else{
						if(!newPassword.equals(confirmPassword)){
							PromptManager.toast(context, getString(R.string.alter_password_error3));
						}else{
							// The username comes from SPUtils with an empty default, so a missing
							// entry sends an empty username.
							String username =SPUtils.getString(this, "username","");
							NetUtils.loadData(mHandler, new UpdateUserParams(GlobalParams.userkey, GlobalParams.userid, username, oldPassword, newPassword), getApplicationContext());
						}
					}
				}
			}
			
			
			break;
		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				String result = (String) msg.obj;
				if (result == null) {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));

					return;
				}
				// Only return codes 0 and 1 get a response; any other code is logged and the
				// screen stays open with no message.
				int retCode = NetUtils.firstParse(result);
				MyLogger.jLog().i(retCode);
				if (retCode == 0) {
					PromptManager.toast(context, getString(R.string.password_modified));
					// Stores newPassword, trimmed as it was sent, so the saved password logs in.
					SPUtils.saveString(getApplicationContext(), "password", newPassword);
					finish();
				}else if (retCode == 1) {
					PromptManager.toast(getApplicationContext(), getString(R.string.old_password_wrong));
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
		mHandler.isDestroy = true;
	}
}
