/*
 * Drives the registration wizard in RegisterActivity from the login screen against the test
 * server. The steps are phone number, validation code (taken from the server's last SMS),
 * password, and a last page whose button depends on whether the account has a watch. The fields
 * are set by toPasswordStep, and page() and backToLogin() use them, so each test calls it first.
 * pager.getCurrentItem() gives the step shown, from 0 to 3. Each test waits for that value to
 * change, because the app handles server answers on its looper.
 */
package com.gardenor.ecare.extra.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.activity.AddDeviceActivity;
import com.gardenor.ecare.activity.MyMainActivity;
import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.ecare.extra.viewpager.MyViewPager;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppTestBase {

	/**
	 * These are null until toPasswordStep runs.
	 */
	private LoginActivity login;
	private RegisterActivity register;
	private MyViewPager pager;

	@Test
	public void aNewAccountWithoutWatchGoesOnToAddOne() {
		String phone = newPhone();
		toPasswordStep(phone);
		// Pressing next on the password page submits the registration.
		next(page(R.id.register_password_et));
		waitUntil("the last step", () -> pager.getCurrentItem() == 3);
		View last = page(R.id.register_username_tv);
		assertEquals(string(R.string.your_account) + phone, ((TextView) last.findViewById(R.id.register_username_tv)).getText().toString());
		assertEquals(string(R.string.add_watch), ((TextView) last.findViewById(R.id.next_step_btn)).getText().toString());
		// Registering stores the phone number in preferences as "username".
		assertEquals(phone, SPUtils.getString(register, "username", null));
		next(last);
		backToLogin();
		AddDeviceActivity add = next(AddDeviceActivity.class);
		assertEquals("gomainact", add.getIntent().getStringExtra("finish_operation"));
		add.onBackPressed(); // leaving the add-a-watch screen opens the app
		next(MyMainActivity.class);
	}

	@Test
	public void anAccountThatHasAWatchOpensTheApp() {
		String phone = newPhone();
		toPasswordStep(phone);
		next(page(R.id.register_password_et));
		// the account exists once the server answered; the app asks for its watches only when its looper runs
		long end = System.currentTimeMillis() + 10000;
		while (!server.request("{\"cmd\":\"login\",\"username\":\"" + phone + "\",\"userpwd\":\"secret1\"}").contains("\"code\":0")) {
			assertTrue(System.currentTimeMillis() < end);
		}
		// The watch is added before the app asks for watches, so the last page offers to open the
		// app.
		addWatch(phone, "secret1", newImei(), "Tom");
		waitUntil("the last step", () -> pager.getCurrentItem() == 3);
		View last = page(R.id.register_username_tv);
		assertEquals(string(R.string.open_app_prefix) + string(R.string.app_name),
				((TextView) last.findViewById(R.id.next_step_btn)).getText().toString());
		next(last);
		backToLogin();
		next(MyMainActivity.class);
	}

	/** From the login screen through the phone and validation code steps of the wizard (resending the code). */
	private void toPasswordStep(final String phone) {
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "showguide", false);
		startApp();
		login = next(LoginActivity.class);
		login.findViewById(R.id.rigister_tv).performClick();
		register = next(RegisterActivity.class);
		pager = (MyViewPager) register.findViewById(R.id.pager);
		View step1 = page(R.id.register_username_et);
		((EditText) step1.findViewById(R.id.register_username_et)).setText(phone);
		next(step1);
		waitUntil("the code step", () -> pager.getCurrentItem() == 1 && server.lastSms(phone) != null);
		View step2 = page(R.id.register_validcode_et);
		final Button resend = (Button) step2.findViewById(R.id.get_validcode_btn);
		// The resend button stays disabled while its countdown runs. idleFor advances the clock by
		// 60 seconds, which ends the countdown.
		assertFalse(resend.isEnabled());
		idleFor(60000);
		assertEquals(string(R.string.re_send), resend.getText().toString());
		assertTrue(resend.isEnabled());
		resend.performClick();
		// A text ending in "(59)" shows the countdown has started again after the resend.
		waitUntil("a new countdown", () -> resend.getText().toString().endsWith("(59)"));
		// Next stays disabled until a code is typed.
		assertFalse(step2.findViewById(R.id.next_step_btn).isEnabled());
		((EditText) step2.findViewById(R.id.register_validcode_et)).setText(server.lastSms(phone).replaceAll("\\D", ""));
		next(step2);
		waitUntil("the password step", () -> pager.getCurrentItem() == 2);
		((EditText) page(R.id.register_password_et).findViewById(R.id.register_password_et)).setText("secret1");
	}

	/** The wizard page holding a view of its own. */
	private View page(int id) {
		View v = register.findViewById(id);
		while (v.getParent() != pager) v = (View) v.getParent();
		return v;
	}

	/** Presses a page's "next" button, which must be enabled. */
	private static void next(View page) {
		View btn = page.findViewById(R.id.next_step_btn);
		// performClick runs the listener even on a disabled view, so this check limits the test to
		// clicks a user could make.
		assertTrue(btn.isEnabled());
		btn.performClick();
	}

	/** The wizard has finished: its result goes back to the login screen, as the system hands it. */
	private void backToLogin() {
		assertTrue(register.isFinishing());
		// receiveResult matches register's launch intent to the request login made for it, and
		// passes on the wizard's result code and data.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf((Activity) register).getResultCode(),
				shadowOf((Activity) register).getResultIntent());
	}
}
