/*
 * Logs in through the newer login screen with the guide turned off. The first test checks empty
 * fields, a wrong password and what the login stores in preferences. It also checks that a screen
 * rebuilt without the session globals loads them back from those preferences. The second test
 * shows that a password holding a quote and a backslash logs in and is stored unchanged.
 */
package com.gardenor.ecare.extra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.activity.MyMainActivity;
import com.gardenor.ecare.activity.SettingActivity;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	@Test
	public void logInChecksTheFieldsAndThePasswordThenOpensTheMap() {
		String phone = newAccount(newPhone(), "secret1");
		// With the guide turned off, startApp lands on the login screen.
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "showguide", false);
		startApp();
		LoginActivity login = next(LoginActivity.class);
		login.findViewById(R.id.login_btn).performClick();
		// Empty fields are refused before any request is sent.
		assertEquals(string(R.string.input_empty), lastToast());
		((EditText) login.findViewById(R.id.username_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText("wrong12");
		login.findViewById(R.id.login_btn).performClick();
		// The server refuses the wrong password, so the toast only appears after its reply.
		waitUntil("the refusal", () -> string(R.string.account_password_wrong).equals(lastToast()));
		((EditText) login.findViewById(R.id.password_et)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		next(MyMainActivity.class);
		assertEquals(phone, SPUtils.getString(login, "username", null));
		assertEquals("secret1", SPUtils.getString(login, "password", null));
		assertEquals(GlobalParams.userkey, SPUtils.getString(login, "userkey", null));
		assertEquals(GlobalParams.userid, SPUtils.getString(login, "userid", null));

		// a screen brought back after the process died takes the session from what the login saved
		String key = GlobalParams.userkey, id = GlobalParams.userid;
		ActivityController<SettingActivity> screen = build(new Intent(login, SettingActivity.class));
		// Clears the session globals as a process death would, then rebuilds the screen.
		GlobalParams.userkey = null;
		GlobalParams.userid = null;
		GlobalParams.isLogin = false;
		screen.recreate();
		assertEquals(key, GlobalParams.userkey);
		assertEquals(id, GlobalParams.userid);
		assertTrue(GlobalParams.isLogin);
		next(MyMainActivity.class);
	}

	@Test
	public void aPasswordWithAQuoteAndABackslashLogsIn() {
		// A quote and a backslash both need escaping in a JSON request, yet the login must succeed
		// and the stored password must stay as typed.
		String phone = newAccount(newPhone(), "se\"cr\\et");
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "showguide", false);
		startApp();
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText("se\"cr\\et");
		login.findViewById(R.id.login_btn).performClick();
		next(MyMainActivity.class);
		assertEquals("se\"cr\\et", SPUtils.getString(login, "password", null));
	}
}
