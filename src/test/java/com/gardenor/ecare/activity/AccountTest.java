package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

	@Test
	public void forgottenPasswordIsSentBySms() {
		String phone = newAccount(newPhone(), "secret1");
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "showguide", false);
		startApp();
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_et)).setText(newPhone());
		login.findViewById(R.id.forgotPassword_tv).performClick();
		final GetMessageActivity forgot = next(GetMessageActivity.class);
		EditText number = (EditText) forgot.findViewById(R.id.password_register);
		View send = forgot.findViewById(R.id.complete_button);
		send.performClick();
		waitUntil("the refusal", () -> string(R.string.phonenumber_not_exist).equals(lastToast()));
		number.setText("1390000");
		assertFalse(send.isEnabled());
		number.setText(phone);
		send.performClick();
		waitUntil("the sms", forgot::isFinishing);
		assertEquals(string(R.string.sending_sms), lastToast());
		assertTrue(server.lastSms(phone).contains("secret1"));
		shadowOf(login).receiveResult(forgot.getIntent(), shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.username_et)).getText().toString());
	}

	@Test
	public void changePasswordChecksTheFieldsThenTheOldPassword() {
		String phone = newAccount(newPhone(), "secret1");
		saveAccount(phone, "secret1");
		startApp();
		next(MyMainActivity.class).findViewById(R.id.reside_setting).performClick();
		next(SettingActivity.class).findViewById(R.id.about_layout).performClick();
		final AlterActivity alter = next(AlterActivity.class);
		alter(alter, "secret1", "", "");
		assertEquals(string(R.string.input_empty), lastToast());
		alter(alter, "secret1", "abc12", "abc12");
		assertEquals(string(R.string.alter_password_error1), lastToast());
		alter(alter, "secret1", "secret1", "secret1");
		assertEquals(string(R.string.alter_password_error2), lastToast());
		alter(alter, "secret1", "secret2", "secret3");
		assertEquals(string(R.string.alter_password_error3), lastToast());
		alter(alter, "wrong12", "secret2", "secret2");
		waitUntil("the refusal", () -> string(R.string.old_password_wrong).equals(lastToast()));
		alter(alter, "secret1", "secret2", "secret2");
		waitUntil("the change", alter::isFinishing);
		assertEquals(string(R.string.password_modified), lastToast());
		assertEquals("secret2", SPUtils.getString(alter, "password", null));
		assertTrue(server.request("{\"cmd\":\"login\",\"username\":\"" + phone + "\",\"userpwd\":\"secret2\"}").contains("\"code\":0"));
	}

	@Test
	public void settingsKeepTheNotifyStyleAndLogOut() {
		MyMainActivity main = loggedInWithWatch(newImei());
		main.findViewById(R.id.reside_setting).performClick();
		SettingActivity settings = next(SettingActivity.class);
		View group = settings.findViewById(R.id.notify_detail_group);
		settings.findViewById(R.id.show_notify_detail_rl).performClick();
		assertEquals(View.VISIBLE, group.getVisibility());
		settings.findViewById(R.id.notify_radioBtn2).performClick();
		assertEquals(2, SPUtils.getInt(settings, "notify_setting", 1));
		assertEquals(string(R.string.vibration), ((TextView) settings.findViewById(R.id.notify_desc_tv)).getText().toString());

		settings.findViewById(R.id.exit_account).performClick();
		Intent unregister = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), unregister.getComponent().getClassName());
		assertEquals(2, unregister.getIntExtra("type", 0));
		assertEquals("", SPUtils.getString(settings, "username", null));
		assertEquals("", SPUtils.getString(settings, "password", null));
		assertFalse(GlobalParams.isLogin);
		assertTrue(GlobalParams.dict.isEmpty());
		next(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	private static void alter(AlterActivity a, String old, String pwd, String confirm) {
		((EditText) a.findViewById(R.id.alter_oldpwd_edittext)).setText(old);
		((EditText) a.findViewById(R.id.alter_newpwd_edittext)).setText(pwd);
		((EditText) a.findViewById(R.id.alter_confirmpwd_edittext)).setText(confirm);
		a.findViewById(R.id.alter_button_textview).performClick();
	}
}
