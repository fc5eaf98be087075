/*
 * Checks what the app does when it starts. The splash logs in a saved account, and an update is
 * offered until the user ignores it. The guide and its agreement come before the login screen, and
 * the older loading, registration and login screens still work. Each test starts the app and
 * follows the screens it opens with next(), while the test server from the base class answers. The
 * update test turns the server's offer on and clears it in finally, so later tests see no offer.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.extra.dialog.MyUpdateCommitDialog;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.ecare.extra.viewpager.MyViewPager;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

public class StartTest extends AppTestBase {

	@Test
	public void savedAccountLogsInAndOpensTheMap() {
		String phone = newAccount(newPhone(), "secret1");
		saveAccount(phone, "secret1");
		startApp();
		next(MyMainActivity.class);
		assertTrue(GlobalParams.isLogin);
		// The session key from the server is 32 characters long.
		assertEquals(32, GlobalParams.userkey.length());
		assertEquals(string(R.string.gardenor_location_channel), GlobalParams.channel);
		// Logging in also writes the default avatar file, which must not be empty.
		assertTrue(new File(GlobalParams.defaultIconPath).length() > 0);
	}

	@Test
	public void aNewerVersionIsOfferedUntilTheUserIgnoresIt() {
		String url = "http://127.0.0.1:9/ecare.apk";
		// Version 999 is above the app's, so the splash offers it.
		server.offerUpdate("999", url);
		try {
			MyUpdateCommitDialog dialog = startAndOfferUpdate();
			assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.version_prefix) + "999"));
			// Accepting starts the download service with type 2016 and the URL, and the app goes
			// on to the guide; the service is only checked as an intent and never runs.
			touch(dialog.findViewById(R.id.sureBtn));
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(MainService.class.getName(), download.getComponent().getClassName());
			assertEquals(2016, download.getIntExtra("type", 0));
			assertEquals(url, download.getStringExtra("url"));
			next(GuideActivity.class);

			dialog = startAndOfferUpdate();
			((CheckBox) dialog.findViewById(R.id.ignore_cb)).setChecked(true);
			touch(dialog.findViewById(R.id.cancelBtn));
			next(GuideActivity.class);

			// The next start must show no dialog, so the number of shown dialogs must not grow.
			int shown = ShadowDialog.getShownDialogs().size();
			startAndCheckUpdate();
			next(GuideActivity.class);
			assertEquals("an ignored version is offered again", shown, ShadowDialog.getShownDialogs().size());
		} finally {
			server.offerUpdate(null, null);
		}
	}

	@Test
	public void theGuideComesFirstThenTheLoginScreen() {
		startApp();
		GuideActivity guide = next(GuideActivity.class);
		MyViewPager pager = (MyViewPager) guide.findViewById(R.id.viewpager);
		View over = guide.findViewById(R.id.guide_over_btn);
		// There are four guide pages, and the finish button stays hidden until the last one, index
		// 3, whose dot is then enabled.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, over.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, over.getVisibility());
		assertTrue(((LinearLayout) guide.findViewById(R.id.guide_point_group)).getChildAt(3).isEnabled());
		CheckBox agree = (CheckBox) guide.findViewById(R.id.agreement_cb);
		// Finishing without the agreement ticked is refused with a toast.
		agree.setChecked(false);
		over.performClick();
		assertEquals(string(R.string.choose_agreement), lastToast());
		agree.setChecked(true);
		over.performClick();
		next(com.gardenor.ecare.extra.login.LoginActivity.class);
		// Finishing the guide stores showguide as false, so the next start goes straight to login.
		assertFalse(SPUtils.getBoolean(guide, "showguide", true));
		startApp();
		next(com.gardenor.ecare.extra.login.LoginActivity.class);
	}

	@Test
	public void theOlderPathRegistersAndLogsIn() {
		// LoadingActivity leads to the LoginActivity in this package, not the one under
		// extra.login.
		launch(LoadingActivity.class);
		LoginActivity login = next(LoginActivity.class);
		login.findViewById(R.id.enroll_button).performClick();
		final RegisterActivity register = next(RegisterActivity.class);
		final String phone = newPhone();
		((EditText) register.findViewById(R.id.username_register)).setText(phone);
		register.findViewById(R.id.message_button).performClick();
		// Waits for both the server's SMS and the sending toast, and the code typed is the SMS
		// text's digits.
		waitUntil("the validation code", () -> server.lastSms(phone) != null && string(R.string.sending_sms).equals(lastToast()));
		((EditText) register.findViewById(R.id.message_register)).setText(server.lastSms(phone).replaceAll("\\D", ""));
		((EditText) register.findViewById(R.id.password_register)).setText("secret1");
		register.findViewById(R.id.complete_button).performClick();
		waitUntil("the account", register::isFinishing);
		assertEquals("注册成功", lastToast());
		// The registration result puts the phone number into the login screen's user field.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.username_edittext)).getText().toString());
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret1");
		login.findViewById(R.id.register_button).performClick();
		next(MyMainActivity.class);
		// Logging in stores the phone and the session key in preferences.
		assertEquals(phone, SPUtils.getString(login, "username", null));
		assertEquals(GlobalParams.userkey, SPUtils.getString(login, "userkey", null));
	}

	/** Starts the app, lets the update check answer before the splash's 1 s route, and returns the shown dialog. */
	private MyUpdateCommitDialog startAndOfferUpdate() {
		startAndCheckUpdate();
		waitUntil("the update dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof MyUpdateCommitDialog && d.isShowing();
		});
		return (MyUpdateCommitDialog) ShadowDialog.getLatestDialog();
	}

	/** Starts the app and runs its looper, the clock standing, until the splash has the update check's answer. */
	private static void startAndCheckUpdate() {
		SplashActivity splash = startApp();
		// The loop gets at most ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		try {
			// appInfo is private, so it is read by reflection, and it stays null until the update
			// check has answered.
			Field info = SplashActivity.class.getDeclaredField("appInfo");
			info.setAccessible(true);
			while (info.get(splash) == null) {
				assertTrue("no update check", System.currentTimeMillis() < end);
				Thread.sleep(10);
				// Idling the paused main looper runs only tasks already due, so the splash's
				// delayed route keeps waiting while the answer arrives.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			// A reflection failure or an interruption fails the test.
			throw new AssertionError(e);
		}
	}
}
