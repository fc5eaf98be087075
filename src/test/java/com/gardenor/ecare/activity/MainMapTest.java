/*
 * Drives the home map screen from start to finish under Robolectric against the test server:
 * markers and their info window, the select panel with its pull-to-refresh, the side menu, track
 * playback, a kick push, the news observer's lifetime, a refused locate and About. Most tests
 * start from loggedIn or loggedInWithWatch, feed fixes to the server through position, and then
 * poll the UI with waitUntil. The phone field carries the account that loggedIn created into later
 * steps that add watches to it or kick it. The helpers read back started intents (opened), panel
 * rows (rows) and marker data by reflection (markerTimes), and set the time picker (pick).
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.extra.push.MyContentProvider;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.extra.net.TerminalListResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The home map after login: the watches on the map, the select panel, the side menu, the track, kicks, About. */
public class MainMapTest extends AppTestBase {

	/**
	 * Set only by loggedIn. Tests that use loggedInWithWatch leave it as it is, and
	 * aMapScreenClosedStopsWatchingTheNewsForItsRedPoint uses a local of the same name.
	 */
	private String phone;

	@Test
	public void theMapShowsEveryWatchThenTheTappedOneWithItsButtons() {
		String tom = newImei(), ann = newImei();
		position(tom, 22.5431, 114.0579, 80, "");
		position(ann, 22.6, 114.1, 40, "");
		MyMainActivity main = loggedIn(tom, ann);
		waitUntil("the first watch's window", () -> "Tom".equals(text(main, R.id.tv_position_name)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_all_terminal_tv).getVisibility());
		// No address is given (more is ""), so the address line shows the coordinates padded to
		// five decimals, with 22.5431 shown as 22.54310, and the battery text shows the reported
		// 80 with a percent sign.
		assertEquals("纬度 22.54310, 经度 114.05790 80%", text(main, R.id.tv_position_address) + " " + text(main, R.id.infowindow_battery_tv));

		// The MapView is the first child of its container on this screen.
		MapView map = (MapView) ((ViewGroup) main.findViewById(R.id.mapview_contener)).getChildAt(0);
		// Ann's coordinates are projected to screen pixels so that the touch lands on her marker.
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(22.6, 114.1));
		touch(map, p.x, p.y);
		waitUntil("the tapped watch's window", () -> "Ann".equals(text(main, R.id.tv_position_name)));
		assertEquals("Ann Ann 40%", text(main, R.id.title_bar_terminal_name_tv) + " " + text(main, R.id.tv_current_user_name) + " "
				+ text(main, R.id.infowindow_battery_tv));
		assertTrue(text(main, R.id.tv_update_time).matches("\\d\\d:\\d\\d"));
		main.findViewById(R.id.iv_callphone).performClick();
		Intent dial = opened();
		// The expected number is 17056 followed by Ann's id from index 9 on.
		assertEquals(Intent.ACTION_DIAL + " tel:17056" + ann.substring(9), dial.getAction() + " " + dial.getDataString());
		main.findViewById(R.id.iv_messge).performClick();
		// The message and settings screens both get the terminal id, which is the watch id plus
		// "01".
		assertEquals(ann + "01", opened().getStringExtra("terminalid"));
		main.findViewById(R.id.iv_setting).performClick();
		assertEquals(ann + "01", ((TerminalListResult) opened().getParcelableExtra("terminal")).terminalid);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.55);
		fix.setLongitude(114.06);
		fix.setTime(System.currentTimeMillis());
		// A fake GPS fix is set as the phone's last known place, so the parents icon has a
		// position to show.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		main.findViewById(R.id.parents_icon_bg).performClick();
		waitUntil("the phone's own place", () -> " 我 ".equals(text(main, R.id.tv_current_user_name)));
		main.findViewById(R.id.iv_location_type).performClick();
		// The location-type button reports the kind of fix that is shown, here GPS because the fix
		// came from GPS_PROVIDER.
		assertEquals("当前定位类型为：GPS定位", lastToast());
	}

	@Test
	public void theSelectPanelChoosesAWatchKeepsItOnRefreshAndOpensItsSettings() throws InterruptedException {
		String tom = newImei(), ann = newImei(), bob = newImei();
		MyMainActivity main = loggedIn(tom, ann);
		// Ann's fix comes after login, so only Ann has a place to show when she is chosen.
		position(ann, 22.6, 114.1, 40, "");
		View panel = main.findViewById(R.id.title_bar_right_iv);
		panel.performClick();
		ListView list = (ListView) main.findViewById(R.id.select_person_list);
		// Position 0 of the ListView is the pull header, which rows skips. Position 1 is the
		// all-watches row, then the watches in order, then the add-watch row, so Ann is at
		// position 3.
		assertEquals("[全部, Tom, Ann, 添加手表]", rows(list).toString());
		list.performItemClick(null, 3, 3);
		waitUntil("Ann alone on the map", () -> "Ann".equals(text(main, R.id.tv_position_name)));
		assertEquals("Ann", text(main, R.id.title_bar_terminal_name_tv));

		// pulled down later, the list shows a watch added meanwhile and Ann stays chosen
		addWatch(phone, "secret1", bob, "Bob");
		Thread.sleep(600); // the panel toggles at most every 600 ms
		panel.performClick();
		// 240 dp is converted to pixels, so the drag below pulls the list down far enough to
		// refresh it.
		int far = DensityUtil.dip2px(main, 240);
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, far }, { MotionEvent.ACTION_UP, far } }) {
			// Each event is at x 20: down at y 5, then a move and an up at the far y.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 20, move[1], 0));
		}
		waitUntil("the refreshed list", () -> rows(list).toString().equals("[全部, Tom, Ann, Bob, 添加手表]"));
		// The refresh keeps the chosen watch, so the title still names Ann.
		assertEquals("Ann", text(main, R.id.title_bar_terminal_name_tv));
		// A long press on position 2 (Tom) opens Tom's settings center even though Ann is the
		// chosen watch.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Intent settings = opened();
		assertEquals(TerminalSettingCenterActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(tom + "01", ((TerminalListResult) settings.getParcelableExtra("terminal")).terminalid);
	}

	@Test
	public void theSideMenuOpensTheWatchsScreensFindsItAndChecksForUpdates() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		main.findViewById(R.id.title_bar_left_iv).performClick();
		assertTrue(main.findViewById(R.id.menuList).isShown());
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		List<String> screens = new ArrayList<String>();
		// Row 6 is left out because it opens a confirm dialog rather than a screen. It is tested
		// below.
		for (int row : new int[] { 0, 1, 2, 3, 4, 5, 7 }) {
			menu.performItemClick(null, row, row);
			// Only the simple class name is kept: everything up to the last dot is stripped.
			screens.add(opened().getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		for (int button : new int[] { R.id.help, R.id.reside_setting }) {
			main.findViewById(button).performClick();
			screens.add(opened().getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		assertEquals(Arrays.asList("SecurityActivity", "SafetyActivity", "NewFamilySettingActivity", "PedometerActivity", "AlarmListActivity",
				"SilenceActivity", "QueryPhoneChangeActivity", "AboutActivity", "SettingActivity"), screens);

		menu.performItemClick(null, 6, 6);
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
		assertEquals(string(R.string.search_watch_help), lastToast());
		// The server's answer to a report from the watch must carry a search command once the app
		// has asked it to ring.
		waitUntil("the watch told to ring", () -> server.report("{'imei':'" + imei + "'}").contains("search"));

		main.findViewById(R.id.reside_update).performClick();
		waitUntil("no update", () -> string(R.string.not_need_update).equals(lastToast()));
		// A version of "999" makes the app see an update. The finally block withdraws the offer so
		// that later tests see none.
		server.offerUpdate("999", "http://127.0.0.1:9/ecare.apk");
		try {
			main.findViewById(R.id.reside_update).performClick();
			waitUntil("the update downloading", () -> {
				// Every toast shown so far is scanned, because the download toast need not be the
				// last one.
				for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
					if (texts(t.getView()).contains(string(R.string.download_last_release_app))) return true;
				}
				return false;
			});
		} finally {
			server.offerUpdate(null, null);
		}
	}

	@Test
	public void backOnTheMapAfterHalfAMinuteEachMarkerTakesItsSyncedTime() throws InterruptedException {
		String tom = newImei(), ann = newImei();
		// Both fixes carry the same fixed time from the past, so a synced marker must show a newer
		// one.
		position(tom, 22.5431, 114.0579, 80, ",'time':'2024-03-05 09:30:00'");
		position(ann, 22.6, 114.1, 40, ",'time':'2024-03-05 09:30:00'");
		MyMainActivity main = loggedIn(tom, ann);
		waitUntil("both markers", () -> markerTimes(main).size() == 2);
		// A plain Instrumentation pauses and resumes the running activity without going through a
		// controller.
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(main);
		Thread.sleep(31000); // the map syncs at most every 30 s of the phone's clock
		// Taken after the wait and before the resume. Both this and the marker times are
		// fixed-width digit strings, so compareTo orders them like the times they stand for.
		String left = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		host.callActivityOnResume(main);
		// Each marker's time must be at or after the moment of leaving, so the resume has replaced
		// the reported times with the synced time.
		waitUntil("each marker's synced time", () -> markerTimes(main).size() == 2
				&& markerTimes(main).stream().allMatch(time -> time.compareTo(left) >= 0));
	}

	@Test
	public void aTrackIsChosenAndPlayedBackPointByPoint() {
		String imei = newImei();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		position(imei, 22.54, 114.05, 80, ",'time':'" + day + " 08:00:00'");
		// The middle point has positiontype 2, the base-station point that the second half of the
		// test includes.
		position(imei, 22.55, 114.06, 80, ",'time':'" + day + " 08:05:00','positiontype':2");
		position(imei, 22.56, 114.07, 80, ",'time':'" + day + " 08:10:00'");
		MyMainActivity main = loggedInWithWatch(imei);
		main.findViewById(R.id.stu_icon_bg).performClick();
		waitUntil("the watch's bar", () -> main.findViewById(R.id.layout_bottom_infowindow).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.layout_user_info).performClick();
		// By default the range covers the whole of today, from 00:00 to 23:59.
		assertEquals(day + " 00:00 " + day + " 23:59", text(main, R.id.start_text) + " " + text(main, R.id.stop_text));

		// GPS points only at first
		main.findViewById(R.id.track_image_ok).performClick();
		SeekBar bar = (SeekBar) main.findViewById(R.id.locus_play_contol_seekbar);
		// Progress counts loaded points from 1, and only the two GPS points are loaded, so the
		// track ends with progress and max both at 2.
		waitUntil("the track played", () -> main.findViewById(R.id.fragment_baidumap_locus_play_control).isShown() && bar.getProgress() == 2);
		assertEquals(2, bar.getMax());
		// Drops the year and its dash, then turns the remaining dash into a dot, so the play bar
		// shows only month and day.
		String md = day.substring(5).replace('-', '.');
		assertEquals(md + " 00:00 " + md + " 23:59", text(main, R.id.tv_start_time) + " " + text(main, R.id.tv_end_time));
		main.findViewById(R.id.locus_play_contol_playPre_iv).performClick();
		assertEquals(1, bar.getProgress());
		main.findViewById(R.id.locus_play_contol_playNext_iv).performClick();
		assertEquals(2, bar.getProgress());

		// with the base-station point, from a picked start time
		main.findViewById(R.id.setting_lous_time).performClick();
		// bsswitch adds base-station points. With the start at 08:03, the 08:00 point drops out
		// and 08:05 and 08:10 remain, so max is still 2.
		main.findViewById(R.id.bsswitch).performClick();
		main.findViewById(R.id.start_text).performClick();
		pick(8, 3);
		assertEquals(day + " 08:03", text(main, R.id.start_text));
		main.findViewById(R.id.track_image_ok).performClick();
		waitUntil("the second track", () -> bar.getMax() == 2 && bar.getProgress() == 2);
		main.findViewById(R.id.setting_lous_time).performClick();
		main.findViewById(R.id.stop_text).performClick();
		// A stop of 07:00 lies before the start of 08:03, so no point fits and the no-track toast
		// shows.
		pick(7, 0);
		main.findViewById(R.id.track_image_ok).performClick();
		waitUntil("no track", () -> string(R.string.gardenor_location_not_track_info).equals(lastToast()));
	}

	@Test
	public void aTrackPlayedAgainAfterAPauseKeepsItsPaceAndReloadsWithEveryoneChosen() {
		String tom = newImei(), ann = newImei();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		for (int i = 0; i < 6; i++) {
			// Six points one minute apart, each 0.01 further north. Dividing by 100.0 avoids
			// integer division, and "08:0" + i only gives a valid time because i stays below 10.
			position(tom, 22.54 + i / 100.0, 114.05, 80, ",'time':'" + day + " 08:0" + i + ":00'");
		}
		MyMainActivity main = loggedIn(tom, ann);
		View panel = main.findViewById(R.id.title_bar_right_iv);
		panel.performClick();
		ListView list = (ListView) main.findViewById(R.id.select_person_list);
		// Position 2 is Tom: the header is at 0 and the all-watches row is at 1.
		list.performItemClick(null, 2, 2);
		main.findViewById(R.id.stu_icon_bg).performClick();
		waitUntil("Tom's bar", () -> main.findViewById(R.id.layout_bottom_infowindow).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.layout_user_info).performClick();
		main.findViewById(R.id.track_image_ok).performClick();
		SeekBar bar = (SeekBar) main.findViewById(R.id.locus_play_contol_seekbar);
		waitUntil("the first point", () -> bar.getProgress() == 1);

		// paused and played again at once: the other five points still come one a second
		View play = main.findViewById(R.id.locus_play_contol_play_iv);
		play.performClick();
		// A second click right after the first resumes playback that was just paused.
		play.performClick();
		long start = System.currentTimeMillis();
		waitUntil("the last point", () -> bar.getProgress() == 6);
		// Five points at one a second take about five seconds. The looser 3000 ms floor catches a
		// resume that races through the points.
		assertTrue("the rest took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start >= 3000);

		// everyone chosen: the track bar's time picker still loads a track
		panel.performClick();
		// Position 1 chooses every watch.
		list.performItemClick(null, 1, 1);
		assertTrue(main.findViewById(R.id.setting_lous_time).isShown());
		main.findViewById(R.id.setting_lous_time).performClick();
		main.findViewById(R.id.track_image_ok).performClick();
		waitUntil("the track again", () -> bar.getProgress() >= 1);
	}

	@Test
	public void aKickShowsItsDialogAndUnreadNewsTheRedPoint() {
		String imei = newImei();
		String owner = newAccount(newPhone(), "secret2");
		addWatch(owner, "secret2", imei, "Tom");
		MyMainActivity main = loggedIn(imei);
		// The owner's key is cut out of the raw login reply with a regular expression instead of a
		// JSON parser.
		String key = server.request("{'cmd':'login','username':'" + owner + "','userpwd':'secret2'}").replaceAll(".*\"userkey\":\"(\\w+)\".*", "$1");
		// A low-battery report gives the watch unread news, which is what shows the red point.
		server.report("{'imei':'" + imei + "','type':'lowbattery'}");
		// The second account owns the watch and removes the logged-in phone from it.
		server.request("{'cmd':'kickterminaluser','userkey':'" + key + "','terminalid':'" + imei + "01','username':'" + phone + "'}");
		// The push broadcast prompts the app to fetch the change.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_MESSAGE_STRING, "news"));
		waitUntil("the kick notice", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Tom" + string(R.string.kick_from_memberlist)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_red_point).getVisibility());
		// Touches the confirm button at (1, 1), inside its bounds.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn), 1, 1);
		waitUntil("the list without the watch", () -> GlobalParams.dict.isEmpty());
		assertEquals("no watch left with unread news", View.INVISIBLE, main.findViewById(R.id.title_red_point).getVisibility());
	}

	@Test
	public void aMapScreenClosedStopsWatchingTheNewsForItsRedPoint() {
		String imei = newImei();
		String phone = newAccount(newPhone(), "secret1");
		addWatch(phone, "secret1", imei, "Tom");
		saveAccount(phone, "secret1");
		startApp();
		// The map screen is built through a controller from the intent the app started, so the
		// test can pause, stop and destroy it.
		ActivityController<MyMainActivity> map = build(opened());
		waitUntil("the watch list", () -> GlobalParams.dict.containsKey(imei + "01"));
		// Exactly one observer watches the news URI while the map screen is alive, and none
		// remains after it is destroyed.
		assertEquals(1, shadowOf(map.get().getContentResolver()).getContentObservers(MyContentProvider.MSG_URI).size());
		map.pause().stop().destroy();
		assertTrue(shadowOf(map.get().getContentResolver()).getContentObservers(MyContentProvider.MSG_URI).isEmpty());
	}

	@Test
	public void aRefusedLocationEnablesBothLocateButtonsAgain() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		// The watch is deleted on the server first, so the locate request that follows is refused.
		server.request("{'cmd':'deleteterminal','userkey':'" + GlobalParams.userkey + "','terminalid':'" + imei + "01'}");
		View both = main.findViewById(R.id.iv_location_two);
		both.performClick();
		// The button stays disabled while the request is in flight.
		assertFalse(both.isEnabled());
		waitUntil("the refusal", () -> string(R.string.gardenor_location_get_info_erro).equals(lastToast()));
		assertTrue(both.isEnabled() && main.findViewById(R.id.stu_icon_bg).isEnabled());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		MyMainActivity main = loggedInWithWatch(newImei());
		main.findViewById(R.id.title_bar_left_iv).performClick();
		main.findViewById(R.id.help).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertEquals(string(R.string.app_name) + " 版本 1.0", text(about, R.id.about_name_tv) + " " + text(about, R.id.about_version_tv));
	}

	/** A new account following the given watches (named Tom, Ann, Bob), from the app's start to its map. */
	private MyMainActivity loggedIn(String... imeis) {
		// Only three names exist, so a fourth id would throw ArrayIndexOutOfBoundsException.
		phone = newAccount(newPhone(), "secret1");
		String[] names = { "Tom", "Ann", "Bob" };
		for (int i = 0; i < imeis.length; i++) {
			addWatch(phone, "secret1", imeis[i], names[i]);
		}
		saveAccount(phone, "secret1");
		startApp();
		MyMainActivity main = next(MyMainActivity.class);
		// Login is done once the dict holds one entry for each watch and terminalList is set.
		waitUntil("the watch list", () -> GlobalParams.dict.size() == imeis.length && GlobalParams.terminalList != null);
		return main;
	}

	private void position(String imei, double lat, double lng, int battery, String more) {
		// more is pasted inside the JSON object as it is, so it must be empty or start with a
		// comma, as in ",'battery':…" style fields.
		server.report("{'imei':'" + imei + "','type':'position','lat':" + lat + ",'lng':" + lng + ",'battery':" + battery + more + "}");
	}

	/** Each watch marker's time (yyyyMMddHHmmss), as the marker keeps it. */
	private static List<String> markerTimes(MyMainActivity main) {
		BaiduMap map = ((MapView) ((ViewGroup) main.findViewById(R.id.mapview_contener)).getChildAt(0)).getMap();
		List<String> out = new ArrayList<String>();
		try {
			// The map's declared field overlays is read by reflection. If that field is missing,
			// the test fails with an AssertionError.
			Field overlays = BaiduMap.class.getDeclaredField("overlays");
			overlays.setAccessible(true);
			for (Object o : (List<?>) overlays.get(map)) {
				// Overlays that are not markers, and markers whose extra is not a LocationResult,
				// are skipped.
				Bundle extra = o instanceof Marker ? ((Marker) o).getExtraInfo() : null;
				if (extra != null && extra.getParcelable("extra") instanceof LocationResult)
					out.add(((LocationResult) extra.getParcelable("extra")).datetime);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return out;
	}

	/** The next screen the app asked for. */
	private static Intent opened() {
		// The one-element array lets the lambda store its result. getNextStartedActivity removes
		// the intent it returns, so each call to opened yields the next started screen in order.
		final Intent[] started = new Intent[1];
		waitUntil("a started screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The select panel's rows below its pull header. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Starts at 1 to skip the pull header. Each row's texts are added one by one, not joined.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** Sets the open date-and-time picker (on today) to the given time and confirms. */
	private static void pick(int hour, int minute) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) d.findViewById(R.id.datetime_time_picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		// The picker's own OK button applies the chosen time to the field that opened it.
		d.findViewById(R.id.datetime_ok_btn).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
