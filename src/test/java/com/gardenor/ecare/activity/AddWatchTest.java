package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding a watch: its 15-digit id, name and number, the child's gender and details, then back on the map. */
public class AddWatchTest extends AppTestBase {

	@Test
	public void anAccountWithoutAWatchAddsOneWithItsDetails() throws InterruptedException {
		String phone = newAccount(newPhone(), "secret1");
		saveAccount(phone, "secret1");
		startApp();
		MyMainActivity main = next(MyMainActivity.class);
		main.findViewById(R.id.title_bar_left_iv).performClick();
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		Intent add = null;
		for (int row = 0; row < menu.getCount(); row++) {
			menu.performItemClick(null, row, row);
			add = opened();
			assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
		}
		AddDeviceActivity adding = launch(add);

		adding.findViewById(R.id.add_device_btn).performClick();
		Dialog wid = ShadowDialog.getLatestDialog();
		((EditText) wid.findViewById(R.id.myEdit)).setText("86001");
		touch(wid.findViewById(R.id.sureBtn));
		assertEquals("WID号码格式不正确", lastToast());
		String imei = newImei();
		((EditText) wid.findViewById(R.id.myEdit)).setText(imei);
		touch(wid.findViewById(R.id.sureBtn));
		SetBaseInfoActivity base = next(SetBaseInfoActivity.class);
		((EditText) base.findViewById(R.id.base_info_name)).setText("Lily");
		((EditText) base.findViewById(R.id.base_info_phone)).setText("17056000001");
		base.findViewById(R.id.commit_btn).performClick();
		answer(adding, base);

		SetGenderActivity gender = next(SetGenderActivity.class);
		gender.findViewById(R.id.gender_girl_iv).performClick();
		waitUntil("the gender chosen", gender::isFinishing);
		answer(adding, gender);

		SetWeightAndHeightActivity details = next(SetWeightAndHeightActivity.class);
		details.findViewById(R.id.gender_girl_iv).performClick();
		for (int step = 1; step <= 3; step++) {
			if (step == 3) {
				((EditText) details.findViewById(R.id.nick_name_et)).setText("Lulu");
				((EditText) details.findViewById(R.id.phone_number_et)).setText("17056000002");
				assertEquals(string(R.string.finish), ((TextView) details.findViewById(R.id.next_btn)).getText().toString());
			}
			Thread.sleep(510); // the steps take taps at least 500 ms apart
			details.findViewById(R.id.next_btn).performClick();
		}
		answer(adding, details);
		waitUntil("the watch added", adding::isFinishing);

		// back on the map, which loads the list again
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitUntil("the new watch on the map", () -> GlobalParams.dict.containsKey(imei + "01"));
		QueryUserTerminalInfoResult info = GlobalParams.dict.get(imei + "01");
		assertEquals("Lulu 17056000002 2 140 40", info.name + " " + info.mobile + " " + info.gender + " " + info.height + " " + info.weight);
		waitUntil("its name in the title", () -> "Lulu".equals(((TextView) main.findViewById(R.id.title_bar_terminal_name_tv)).getText().toString()));
	}

	/** Hands a finished step's result to the add-a-watch screen, as the system does. */
	private static void answer(Activity caller, Activity step) {
		waitUntil("the step's answer", step::isFinishing);
		shadowOf(caller).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
	}

	private static Intent opened() {
		final Intent[] started = new Intent[1];
		waitUntil("a started screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}
}
