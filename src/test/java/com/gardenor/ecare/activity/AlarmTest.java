package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.view.WheelView;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Alarms and silence periods from the side menu, and the class-silence screens. */
public class AlarmTest extends AppTestBase {

	@Test
	public void alarmIsAddedSwitchedEditedAndDeleted() {
		String imei = newImei();
		final AlarmListActivity list = (AlarmListActivity) open(loggedInWithWatch(imei), 4, AlarmListActivity.class);
		list.findViewById(R.id.title_bar_right_iv).performClick();
		AlarmSettingActivity add = next(AlarmSettingActivity.class);
		wheel(add, R.id.wheelView_changeMinute).setCurrentItem(7);
		wheel(add, R.id.wheelView_changeSecond).setCurrentItem(30);
		add.findViewById(R.id.checkbox_allweek).performClick();
		save(add, list, R.string.add_success);
		waitUntil("the new alarm", () -> "4".equals(count(list)) && row(list, 0) != null);
		assertEquals(Arrays.asList("开启", "07:30", "每天"), texts(row(list, 0)));

		row(list, 0).findViewById(R.id.alarm_checkbox_switch).performClick();
		waitUntil("the reloaded list", () -> string(R.string.modify_success).equals(lastToast()) && !list.waitdialog.isShowing());
		assertEquals("关闭", texts(row(list, 0)).get(0));
		assertTrue(query(imei, "queryalarm").contains("\"isopen\":0"));

		((ListView) list.findViewById(R.id.alarm_listview)).performItemClick(row(list, 0), 1, 0);
		AlarmSettingActivity edit = next(AlarmSettingActivity.class);
		wheel(edit, R.id.wheelView_changeMinute).setCurrentItem(8);
		save(edit, list, R.string.modify_success);
		waitUntil("the edited alarm", () -> texts(row(list, 0)).contains("08:30"));
		assertEquals(Arrays.asList("关闭", "08:30", "每天"), texts(row(list, 0)));

		delete(list, R.string.delete_success);
		waitUntil("the empty list", () -> "5".equals(count(list)));
		assertFalse(query(imei, "queryalarm").contains("alarmid"));
	}

	@Test
	public void fiveAlarmsAtMostAndTheirDaysAreNamed() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		for (int week : new int[] { 127, 62, 65, 10, 64 }) {
			server.request("{\"cmd\":\"savealarm\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
					+ "01\",\"time\":\"06:00\",\"ringid\":1,\"isopen\":1,\"week\":" + week + "}");
		}
		Activity list = open(main, 4, AlarmListActivity.class);
		assertEquals("0", count(list));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.title_bar_right_iv).getVisibility());
		List<String> days = Arrays.asList("每天", "工作日", "周末", "周一、周三", "周六");
		ListView rows = (ListView) list.findViewById(R.id.alarm_listview);
		for (int i = 0; i < 5; i++) assertEquals(days.get(i), texts(rows.getAdapter().getView(i + 1, null, rows)).get(2));
	}

	@Test
	public void anEditRefusedByTheServerIsNotShownAsSaved() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		String saved = server.request("{\"cmd\":\"savealarm\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\""
				+ imei + "01\",\"time\":\"06:00\",\"ringid\":1,\"isopen\":1,\"week\":127}");
		Activity list = open(main, 4, AlarmListActivity.class);
		((ListView) list.findViewById(R.id.alarm_listview)).performItemClick(row(list, 0), 1, 0);
		final AlarmSettingActivity edit = next(AlarmSettingActivity.class);
		// another family member deletes the alarm meanwhile: the server refuses the update
		String id = saved.replaceAll(".*\"alarmid\":\"([^\"]+)\".*", "$1");
		server.request("{\"cmd\":\"deletealarm\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
				+ "01\",\"alarmid\":\"" + id + "\"}");
		edit.findViewById(R.id.save_btn).performClick();
		waitUntil("the refusal", () -> !edit.waitdialog.isShowing());
		assertNotEquals(string(R.string.modify_success), lastToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void silencePeriodIsAddedSwitchedEditedAndDeleted() {
		String imei = newImei();
		final Activity list = open(loggedInWithWatch(imei), 5, SilenceActivity.class);
		list.findViewById(R.id.title_bar_right_iv).performClick();
		SilenceSettingActivity add = next(SilenceSettingActivity.class);
		wheel(add, R.id.wheelView_changeHour2).setCurrentItem(7);
		add.findViewById(R.id.save_btn).performClick();
		assertEquals(string(R.string.endtime_later_than_starttime), lastToast());
		wheel(add, R.id.wheelView_changeHour2).setCurrentItem(22);
		save(add, list, R.string.add_success);
		waitUntil("the new period", () -> "4".equals(count(list)) && row(list, 0) != null);
		assertEquals(Arrays.asList("开启", "08:00 - 22:00", "工作日"), texts(row(list, 0)));

		row(list, 0).findViewById(R.id.alarm_checkbox_switch).performClick();
		waitUntil("the switched period", () -> query(imei, "querysilence").contains("\"isopen\":0"));
		assertEquals("关闭", texts(row(list, 0)).get(0));

		((ListView) list.findViewById(R.id.alarm_listview)).performItemClick(row(list, 0), 1, 0);
		SilenceSettingActivity edit = next(SilenceSettingActivity.class);
		edit.findViewById(R.id.checkbox_saturday).performClick();
		save(edit, list, R.string.modify_success);
		waitUntil("the edited period", () -> texts(row(list, 0)).contains("周一、周二、周三、周四、周五、周六"));

		delete(list, R.string.delete_success);
		waitUntil("the empty list", () -> "5".equals(count(list)));
		assertFalse(query(imei, "querysilence").contains("silenceid"));
	}

	@Test
	public void classSilenceOpensTheRepeatDays() {
		MyMainActivity main = loggedInWithWatch(newImei());
		// nothing in the app starts this unfinished screen: it is opened as its own intent would
		ClassSilentSetting setting = launch(new android.content.Intent(main, ClassSilentSetting.class));
		WheelView minute = wheel(setting, R.id.from_wheelView_changeSecond);
		minute.setCurrentItem(59);
		assertEquals(59, minute.getCurrentItem());
		setting.findViewById(R.id.classSilent_changeweek).performClick();
		Activity days = next(AlarmRepetitionActivity.class);
		days.findViewById(R.id.monday_layout).performClick();
		assertEquals(View.INVISIBLE, days.findViewById(R.id.monday_image).getVisibility());
		days.findViewById(R.id.monday_layout).performClick();
		assertEquals(View.VISIBLE, days.findViewById(R.id.monday_image).getVisibility());
	}

	/** Taps a row of the side menu and waits for the list screen it opens to load. */
	private static Activity open(MyMainActivity main, int row, Class<? extends Activity> screen) {
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		final Activity list = next(screen);
		final ListView rows = (ListView) list.findViewById(R.id.alarm_listview);
		waitUntil("the list", () -> count(list).length() > 0 && rows.getChildCount() > ("5".equals(count(list)) ? 0 : 1));
		return list;
	}

	private static WheelView wheel(Activity a, int id) {
		return (WheelView) a.findViewById(id);
	}

	private static String count(Activity list) {
		return ((TextView) list.findViewById(R.id.alarm_count_tv)).getText().toString();
	}

	/** Row i of a list (child 0 is the pull header). */
	private static View row(Activity list, int i) {
		return ((ListView) list.findViewById(R.id.alarm_listview)).getChildAt(i + 1);
	}

	/** Saves on a setting screen and hands its result back to the list, as the system does. */
	private static void save(final Activity setting, Activity list, int toast) {
		setting.findViewById(R.id.save_btn).performClick();
		waitUntil("the saved setting", setting::isFinishing);
		assertEquals(string(toast), lastToast());
		shadowOf(list).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), null);
	}

	/** Long-presses the first row and confirms. */
	private static void delete(Activity list, final int toast) {
		row(list, 0).performLongClick();
		View sure = ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			sure.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
		}
		waitUntil("the deletion", () -> string(toast).equals(lastToast()));
	}

	private String query(String imei, String cmd) {
		return server.request("{\"cmd\":\"" + cmd + "\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei + "01\"}");
	}
}
