/*
 * Starts older setting screens directly, with the extras their callers would put in, after a login
 * with a watch. Each test checks both what the screen shows and what the server holds afterwards.
 * The terminal settings, number slots and profile screens save on the back key, and the QR code
 * screen acts on a dialog's sure button. ask adds the logged-in user's key and id to a query and
 * unwraps its result. swipe, and the pull in the last test, drive views with raw touch events.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older screens no menu opens any more, started as their callers would: tools, number slots, profile, QR code. */
public class OlderSettingsTest extends AppTestBase {

	@Test
	public void toolsSwitchSmsAndNumberSlotsAreSavedOnBack() {
		String imei = newImei();
		loggedInWithWatch(imei);
		// The terminal id passed is the IMEI with 01 appended.
		Activity tools = launch(new Intent(RuntimeEnvironment.getApplication(), NewTerminalSettingActivity.class)
				.putExtra("terminalid", imei + "01"));
		// Waits until the screen has fetched the watch's config into GlobalParams.configs before
		// the switch is touched.
		waitUntil("the config", () -> GlobalParams.configs.containsKey(imei + "01"));
		tools.findViewById(R.id.sms_setting_cb).performClick();
		waitUntil("the SMS switch on", () -> ((CheckBox) tools.findViewById(R.id.sms_setting_cb)).isChecked());
		assertEquals(string(R.string.sms_open_desc), lastToast());
		// The server's config then has smsopen set to 1.
		assertEquals(1, ask("{'cmd':'terminalconfig','terminalid':'" + imei + "01'}").get("smsopen").getAsInt());

		FamilySettingActivity slots = launch(new Intent(RuntimeEnvironment.getApplication(), FamilySettingActivity.class)
				.putExtra("terminal", GlobalParams.terminalList.get(0)));
		// The slots screen counts as loaded once its monitor count reads 1.
		waitUntil("the slots", () -> "1".equals(text(slots, R.id.monitor_number_count_tv)));
		ListView owner = (ListView) slots.findViewById(R.id.owner_lv);
		String phone = SPUtils.getString(slots, "username", null);
		// A 300-pixel swipe to the right over the owner's row starts a call to the logged-in
		// phone, the username kept in SPUtils.
		swipe(owner, 300);
		Intent call = shadowOf(slots).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:" + phone, call.getAction() + " " + call.getData());
		// The add dialog's three boxes are filled and sure is tapped. After that, the white-number
		// count reads 15 and the list shows the new name.
		slots.findViewById(R.id.white_number_add_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.myEdit)).setText("奶奶");
		((EditText) add.findViewById(R.id.myEdit2)).setText("Granny");
		((EditText) add.findViewById(R.id.myEdit3)).setText("13800000003");
		touch(add.findViewById(R.id.sureBtn));
		waitUntil("the number added", () -> "15".equals(text(slots, R.id.white_number_count_tv)));
		assertTrue(texts(slots.findViewById(R.id.white_number_lv)).contains("Granny"));
		// Unticking the owner's monitor box drops the on-screen monitor count to 0 at once, with
		// no server round trip awaited.
		owner.getChildAt(0).findViewById(R.id.monitor_cb).performClick();
		assertEquals("0", text(slots, R.id.monitor_number_count_tv));
		slots.findViewById(R.id.title_bar_right_iv).performClick();
		assertTrue(launch(shadowOf(slots).getNextStartedActivity()) instanceof FamilySettingHelpActivity);
		// Back saves the slots and finishes the screen. The server's first monitor entry then
		// carries the logged-in phone.
		slots.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("the slots saved", slots::isFinishing);
		assertEquals(phone, ask("{'cmd':'querymonitornumber','terminalid':'" + imei + "01'}").getAsJsonArray("monitor").get(0)
				.getAsJsonObject().get("phonenumber").getAsString());
	}

	@Test
	public void profileSavesOnBackAndQrCodeScreenUnfollows() {
		String imei = newImei();
		loggedInWithWatch(imei);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PeopleInfoActivity.class).putExtra("terminal",
				GlobalParams.terminalList.get(0));
		PeopleInfoActivity info = launch(open);
		// The head picture dialog's album button asks for a picture from the shared image store.
		info.findViewById(R.id.peopleHead_image).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.button_album));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(info).getNextStartedActivityForResult().intent.getData());
		info.findViewById(R.id.birthdaylayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the saved birthday reads
		// 2015-03-07.
		date.updateDate(2015, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(50);
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("the profile saved", info::isFinishing);
		assertEquals("2015-03-07", ask("{'cmd':'queryuserterminainfolist','userterminalid':'"
				+ GlobalParams.terminalList.get(0).userterminalid + "'}").getAsJsonArray("result").get(0).getAsJsonObject().get("birthday")
				.getAsString());

		// The same intent opens the profile again. Its IMEI text fills in once the config has
		// arrived.
		PeopleInfoActivity again = launch(open);
		waitUntil("the config", () -> !text(again, R.id.imei_textview).isEmpty());
		again.findViewById(R.id.personCodelayout).performClick();
		PersonQRCodeActivity qr = next(PersonQRCodeActivity.class);
		unfollow(qr);
		// Unfollowing can be refused with a retry toast. In that case the wait resets the toast
		// and taps again, until the QR screen finishes.
		waitUntil("the watch unfollowed", () -> {
			if ("请稍后重试".equals(lastToast())) { // the owner's list of other users was still loading
				ShadowToast.reset();
				unfollow(qr);
			}
			return qr.isFinishing();
		});
		// The QR screen's result code is handed back to the profile screen, which finishes on it.
		// The account is then left with no watches at all.
		shadowOf(again).receiveResult(qr.getIntent(), shadowOf(qr).getResultCode(), null);
		assertTrue(again.isFinishing());
		assertEquals("[]", ask("{'cmd':'terminallist'}").get("result").toString());
	}

	@Test
	public void contactPickerWithNoContactsAppSaysSoInsteadOfCrashing() {
		String imei = newImei();
		loggedInWithWatch(imei);
		FamilySettingActivity slots = launch(new Intent(RuntimeEnvironment.getApplication(), FamilySettingActivity.class)
				.putExtra("terminal", GlobalParams.terminalList.get(0)));
		slots.findViewById(R.id.white_number_add_btn).performClick();
		// checkActivities(true) makes Robolectric fail any start that no activity resolves, as on
		// a phone with no contacts app. The contact button must then show the permission error
		// toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.getContactInfo_btn));
		assertEquals(string(R.string.permission_error), lastToast());
	}

	@Test
	public void pullReloadsSlotsSavedFromAnotherPhoneWithoutOverwritingThem() {
		String imei = newImei();
		loggedInWithWatch(imei);
		FamilySettingActivity slots = launch(new Intent(RuntimeEnvironment.getApplication(), FamilySettingActivity.class)
				.putExtra("terminal", GlobalParams.terminalList.get(0)));
		waitUntil("the slots", () -> "1".equals(text(slots, R.id.monitor_number_count_tv)));
		// the same account on another phone sets the monitor number meanwhile
		server.request("{\"cmd\":\"savemonitornumber\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
				+ "01\",\"monitor\":[{\"idx\":1,\"phonename\":\"奶奶\",\"phonenumber\":\"13800000003\"}]}");
		// The scroll view's first child holds the pull header as its own first child. The header's
		// height grows while the view is pulled and drops back to 0 when the reload ends.
		View scroll = slots.findViewById(R.id.scrollview);
		View header = ((ViewGroup) ((ViewGroup) scroll).getChildAt(0)).getChildAt(0);
		// The same drag as a list pull: x 20, with y going from 10 to 300.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), step[0], 20, step[1], 0));
		}
		assertTrue(header.getLayoutParams().height > 0);
		waitUntil("the reload", () -> header.getLayoutParams().height == 0);
		// After the reload, the screen shows the other phone's change as a monitor count of 0. The
		// server still holds the number the other phone saved.
		assertEquals("0 13800000003", text(slots, R.id.monitor_number_count_tv) + " " + ask("{'cmd':'querymonitornumber','terminalid':'"
				+ imei + "01'}").getAsJsonArray("monitor").get(0).getAsJsonObject().get("phonenumber").getAsString());
	}

	private static void unfollow(PersonQRCodeActivity qr) {
		// Unfollowing asks for confirmation, and the sure button carries it out.
		qr.findViewById(R.id.cancelAttention_button).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
	}

	/** A query of the logged-in user; the reply's result (or the whole reply when it is not an object). */
	private JsonObject ask(String json) {
		// Single quotes become double, and the userkey and userid pair is inserted after every
		// opening brace. For example, {'cmd':'terminallist'} is sent as
		// {"userkey":K,"userid":U,"cmd":"terminallist"}.
		JsonObject reply = JsonParser.parseString(server.request(json.replace('\'', '"').replace("{", "{\"userkey\":\""
				+ GlobalParams.userkey + "\",\"userid\":\"" + GlobalParams.userid + "\","))).getAsJsonObject();
		// Replies whose result is not an object, such as the terminallist array, come back whole
		// so the caller reads result itself.
		return reply.get("result").isJsonObject() ? reply.getAsJsonObject("result") : reply;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger across the first row of a list, dx pixels sideways. */
	private static void swipe(ListView list, int dx) {
		// All four events share the down time t and are 10 ms apart. y drifts one pixel per step
		// so the motion stays sideways. With dx 300, x goes 10, 110, 310, 310.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx / 3, 11, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + dx, 12, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10 + dx, 12, 0));
	}

	/** The dialogs' buttons act on the finger lifting. */
}
