/*
 * Drives the safe-zone screens end to end under Robolectric against the test server from the base
 * class, checking both what the screens show and what the server stores. Each test logs in, then
 * opens the list from the side menu or the editor from the map. It steps through the editor, the
 * details screen and the search screen in order. Each finishing screen's result goes back to its
 * caller by hand with receiveResult, because the shadowed activities do not pass results on by
 * themselves. The fence counter goes down as fences are added: "10" with none, "9" with one, "8"
 * with two. A watch's terminal id on the server is its IMEI with "01" appended.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.activity.SafeCommitActivity;
import com.gardenor.location.activity.SafetyEditActivity;
import com.gardenor.location.activity.SearchActivity;
import com.gardenor.location.extra.GlobalParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

/** Safe zones from the side menu: the list, the map editor, the details screen and the two pickers. */
public class SafetyTest extends AppTestBase {

	/**
	 * The address line the editor and the list show for the first test's reported position:
	 * latitude, then longitude, each with five decimals.
	 */
	private static final String WATCH_AT = "纬度 22.54321, 经度 113.95432";

	@Test
	public void fenceIsMadeOnTheEditorListedEditedAndDeleted() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		// Reports the watch's position so the editor opens on it rather than on the phone's
		// location.
		server.report("{\"imei\":\"" + imei + "\",\"type\":\"position\",\"lat\":22.54321,\"lng\":113.95432}");
		final SafetyActivity list = openList(main);
		// With no fence saved yet the counter reads 10.
		assertEquals("10", count(list));

		// On the list, the title bar's right icon opens the editor for a new fence.
		list.findViewById(R.id.title_bar_right_iv).performClick();
		final SafetyEditActivity add = editor();
		waitUntil("the watch's position", () -> WATCH_AT.equals(text(add, R.id.safezoom_address_textview)));
		// A new circle starts at a 500 m diameter, and each enlarge click adds 50 m, so two clicks
		// give 600 m.
		assertEquals("直径500米", text(add, R.id.radius_message));
		add.findViewById(R.id.enlargeImage).performClick();
		add.findViewById(R.id.enlargeImage).performClick();
		assertEquals("直径600米", text(add, R.id.radius_message));
		// The school preset names the fence, and the saved row then shows that name, the address
		// and the size.
		save(add, list, R.id.dialog_safezoom_school);
		// Waits for both the counter and the first row, because the list reloads from the server
		// after it gets the editor's result.
		waitUntil("the new fence", () -> "9".equals(count(list)) && texts(row(list, 0)).contains(WATCH_AT));
		assertEquals(Arrays.asList("学校", WATCH_AT, "直径600米"), texts(row(list, 0)));

		((ListView) list.findViewById(R.id.safety_listview)).performItemClick(row(list, 0), 1, 0);
		final SafetyEditActivity edit = editor();
		// A saved fence opens read-only with the viewing title, and the same title-bar icon then
		// switches it to editing.
		assertEquals(string(R.string.gardenor_location_check), text(edit, R.id.title_bar_title_tv));
		assertEquals("直径600米", text(edit, R.id.radius_message));
		edit.findViewById(R.id.title_bar_right_iv).performClick();
		assertEquals(string(R.string.gardenor_location_edit), text(edit, R.id.title_bar_title_tv));
		// In edit mode that icon opens the search screen instead, and the point it finds comes
		// back with five decimals, as 22.55000 and 113.96000.
		search(edit, "纬度 22.55, 经度 113.96");
		// One shrink click takes 50 m off, so 600 m becomes 550 m.
		edit.findViewById(R.id.shrinkImage).performClick();
		save(edit, list, R.id.dialog_safezoom_home);
		waitUntil("the edited fence", () -> texts(row(list, 0)).contains("纬度 22.55000, 经度 113.96000"));
		assertEquals(Arrays.asList("家", "纬度 22.55000, 经度 113.96000", "直径550米"), texts(row(list, 0)));

		// A long press asks for confirmation, and tapping its sure button deletes the fence on the
		// server.
		row(list, 0).performLongClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn), 1, 1);
		waitUntil("the empty list", () -> "10".equals(count(list)));
		// The server no longer lists any fence for the watch's terminal id.
		assertFalse(query(imei + "01", "getfencinglist").contains("fencingid"));
	}

	@Test
	public void editorFromTheMapTakesThePhonesFixDrawsRectanglesAndMovesOnATap() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		// the watch has sent no position: the editor falls back to the phone's fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.6);
		fix.setLongitude(114.1);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, fix);
		// The add button on the map screen opens the editor straight away, titled for adding.
		main.findViewById(R.id.iv_add_safety).performClick();
		final SafetyEditActivity edit = editor();
		// The success toast comes once the editor has taken the phone's fix, and the map is then
		// centred on it.
		waitUntil("the phone's fix", () -> string(R.string.gardenor_location_get_location_success).equals(lastToast()));
		assertEquals(22.6, map(edit).latitude, 1e-9);
		assertEquals(string(R.string.gardenor_location_add), text(edit, R.id.title_bar_title_tv));

		// changeImage switches from a circle to a rectangle, which starts at 500 m on each side.
		edit.findViewById(R.id.changeImage).performClick();
		assertEquals("长500米,宽500米", text(edit, R.id.radius_message));
		// selectImage shows the side choice and rectImage2 picks the length, so two enlarge clicks
		// take it from 500 m to 600 m.
		edit.findViewById(R.id.selectImage).performClick();
		edit.findViewById(R.id.rectImage2).performClick();
		edit.findViewById(R.id.enlargeImage).performClick();
		edit.findViewById(R.id.enlargeImage).performClick();
		assertEquals("长600米,宽500米", text(edit, R.id.radius_message));
		// each side keeps its own size when the other mode is chosen
		edit.findViewById(R.id.rectImage3).performClick();
		// rectImage3 picks the width, which goes from 500 m to 550 m while the length stays at 600
		// m.
		edit.findViewById(R.id.enlargeImage).performClick();
		assertEquals("长600米,宽550米", text(edit, R.id.radius_message));
		// Back on the length, it goes from 600 m to 650 m while the width stays at 550 m.
		edit.findViewById(R.id.rectImage2).performClick();
		edit.findViewById(R.id.enlargeImage).performClick();
		assertEquals("长650米,宽550米", text(edit, R.id.radius_message));

		View mapView = edit.findViewById(R.id.safety_editbmapView);
		// A tap a quarter of the way in from the top-left corner moves the centre north-west of
		// the earlier one, so latitude rises and longitude falls.
		touch(mapView, mapView.getWidth() / 4f, mapView.getHeight() / 4f);
		final LatLng moved = map(edit);
		assertTrue(moved.latitude > 22.6 && moved.longitude < 114.1);
		// The address follows the new centre in the same five-decimal format as WATCH_AT.
		waitUntil("the new address", () -> String.format(Locale.US, "纬度 %.5f, 经度 %.5f", moved.latitude, moved.longitude)
				.equals(text(edit, R.id.safezoom_address_textview)));

		// With no list open, only the editor gets the details' result; the list opened afterwards
		// loads the saved rectangle from the server.
		save(edit, null, R.id.dialog_safezoom_home);
		assertEquals("长650米,宽550米", texts(row(openList(main), 0)).get(2));
	}

	@Test
	public void detailsNeedANameKeepTheOpenedWatchAndSaveTheWatchesAndRule() {
		// Two watches share one account, and the map is opened on Ann.
		String phone = newAccount(newPhone(), "secret1");
		String tom = addWatch(phone, "secret1", newImei(), "Tom");
		String ann = addWatch(phone, "secret1", newImei(), "Ann");
		final SafetyActivity list = openList(loggedIn(phone, ann));
		list.findViewById(R.id.title_bar_right_iv).performClick();
		SafetyEditActivity add = editor();
		add.findViewById(R.id.safezoom_setting_image).performClick();
		final SafeCommitActivity details = next(SafeCommitActivity.class);
		// Saving without a name is refused with a toast.
		details.findViewById(R.id.safezoom_complete).performClick();
		assertEquals(string(R.string.gardenor_location_set_safezoom_name), lastToast());
		((EditText) details.findViewById(R.id.dialog_safezoom_edittext)).setText("Park \"1\"");
		ListView watches = (ListView) details.findViewById(R.id.safezoom_terminallist_lv);
		// Clicks both rows' boxes: one click is refused with the at-least-one-watch toast, and
		// both watches still get the fence, as the server check below shows.
		for (int i = 0; i < 2; i++) watches.getAdapter().getView(i, null, watches).findViewById(R.id.safeadd_checkbox).performClick();
		assertEquals(string(R.string.gardenor_location_one_terminal_at_least), lastToast());
		// The third rule button is stored on the server as notice 2.
		details.findViewById(R.id.safezoom_rule_radioBtn3).performClick();
		details.findViewById(R.id.safezoom_complete).performClick();
		waitUntil("the saved fence", details::isFinishing);
		// 10088 is the code the details screen finishes with after a save, and it is handed on to
		// the editor below.
		assertEquals(10088, shadowOf(details).getResultCode());
		for (String id : new String[] { tom, ann }) {
			String fences = query(id, "getfencinglist");
			assertTrue(fences, fences.contains("\"fencingname\":\"Park 1\"") && fences.contains("\"notice\":2"));
		}

		// the details of a saved fence, read only: its watches from the server
		shadowOf(add).receiveResult(details.getIntent(), 10088, null);
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		waitUntil("the new fence", () -> "9".equals(count(list)));
		((ListView) list.findViewById(R.id.safety_listview)).performItemClick(row(list, 0), 1, 0);
		// On a saved fence's editor, the info icon opens the details screen read-only.
		editor().findViewById(R.id.safezoom_lookinfo_image).performClick();
		final SafeCommitActivity look = next(SafeCommitActivity.class);
		assertEquals(string(R.string.gardenor_location_details), text(look, R.id.title_bar_title_tv));
		// The watch names arrive from the server after the screen opens, joined by a comma in
		// either order.
		waitUntil("the fence's watches", () -> text(look, R.id.safezoom_terminallist_tv).contains(","));
		assertTrue(Arrays.asList("Ann,Tom", "Tom,Ann").contains(text(look, R.id.safezoom_terminallist_tv)));
		// The name comes back without its quotes, and notice 2 shows as the third rule's text.
		assertEquals(Arrays.asList("Park 1", string(R.string.gardenor_location_notice_rule3)),
				Arrays.asList(text(look, R.id.safezoom_name_tv), text(look, R.id.safezoom_rule_tv)));
	}

	@Test
	public void pickersGiveBackTheRuleAndTheWatches() {
		String phone = newAccount(newPhone(), "secret1");
		String tom = addWatch(phone, "secret1", newImei(), "Tom");
		String ann = addWatch(phone, "secret1", newImei(), "Ann");
		MyMainActivity main = loggedIn(phone, ann);
		// nothing in the app opens these two screens: they are started as their callers would
		Activity rule = launch(new Intent(main, SafeCautionruleAcitvity.class).putExtra("notice", 3));
		// Notice 3 opens with the both-ways choice selected.
		assertTrue(rule.findViewById(R.id.bothRadio).isSelected());
		// Clicking exitLayout clears that choice, so going back returns notice 2.
		rule.findViewById(R.id.exitLayout).performClick();
		assertFalse(rule.findViewById(R.id.bothRadio).isSelected());
		assertEquals(2, back(rule).getIntExtra("notice", 0));

		// The picker is opened for Tom, with Tom already chosen.
		Activity picker = launch(new Intent(main, SafeAddTermile.class).putExtra("terminalid", tom).putExtra("terminalids", tom));
		ListView watches = (ListView) picker.findViewById(R.id.safeAddTermile_listview);
		// Clicking both rows adds Ann, and Tom stays chosen.
		for (int i = 0; i < 2; i++) watches.getChildAt(i).findViewById(R.id.safeadd_checkbox).performClick();
		Intent picked = back(picker);
		// Ids and names come back comma-joined in no fixed order, so both sides are sorted before
		// comparing.
		assertEquals(sorted(ann + "," + tom), sorted(picked.getStringExtra("terminalids")));
		assertEquals("Ann,Tom", sorted(picked.getStringExtra("names")));
	}

	@Test
	public void theWatchPickerKeepsATickedWatchWhoseRowIsReused() {
		String phone = newAccount(newPhone(), "secret1");
		String tom = addWatch(phone, "secret1", newImei(), "Tom");
		String ann = addWatch(phone, "secret1", newImei(), "Ann");
		String bob = addWatch(phone, "secret1", newImei(), "Bob");
		MyMainActivity main = loggedIn(phone, bob);
		// Tom and Ann are chosen here and Bob is not.
		Activity picker = launch(new Intent(main, SafeAddTermile.class).putExtra("terminalid", tom).putExtra("terminalids", tom + "," + ann));
		ListView watches = (ListView) picker.findViewById(R.id.safeAddTermile_listview);
		int annRow = -1, bobRow = -1;
		// Finds the adapter positions of Ann and Bob by comparing each item with their ids.
		for (int i = 0; i < watches.getAdapter().getCount(); i++) {
			if (ann.equals(watches.getAdapter().getItem(i))) annRow = i;
			if (bob.equals(watches.getAdapter().getItem(i))) bobRow = i;
		}
		// scrolled, the list shows unticked Bob in the row view that showed ticked Ann
		watches.getAdapter().getView(bobRow, watches.getChildAt(annRow), watches);
		// After the row view is rebound, Ann stays chosen and Bob stays out.
		assertEquals(sorted(ann + "," + tom), sorted(back(picker).getStringExtra("terminalids")));
	}

	@Test
	public void listShowsRectanglesRefreshesAndKeepsARefusedDelete() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		// a 620 m x 1110 m rectangle around 22.54, 113.95, saved by another family member
		saveFence(imei, "22545000,113947000;22545000,113953000;22535000,113953000;22535000,113947000", 2);
		final SafetyActivity list = openList(main);
		assertEquals("9", count(list));
		// The length is the east-west side and the width the north-south side.
		assertEquals("长620米,宽1110米", texts(row(list, 0)).get(2));

		// A type 1 circle is latitude,longitude in millionths plus a 250 m radius, which the list
		// shows as a 500 m diameter; the regex pulls fencingid out of the raw reply.
		String id = saveFence(imei, "22540000,113950000,250", 1).replaceAll(".*\"fencingid\":\"([^\"]+)\".*", "$1");
		ListView lv = (ListView) list.findViewById(R.id.safety_listview);
		// A pull-down at x 20 goes down at y 10, moves to 150 and then 300, and lifts at 300. This
		// reloads the list and brings in the second fence.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), step[0], 20, step[1], 0));
		}
		waitUntil("the refreshed list", () -> "8".equals(count(list)));

		// the circle is deleted elsewhere meanwhile: the server refuses the delete, which is not taken as done
		int circle = texts(row(list, 0)).contains("直径500米") ? 0 : 1;
		server.request("{\"cmd\":\"deletefencing\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
				+ "01\",\"fencingid\":\"" + id + "\"}");
		row(list, circle).performLongClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn), 1, 1);
		// The wait dialog closing marks the end of the refused request.
		waitUntil("the refusal", () -> !list.waitDialog.isShowing());
		// The counter stays at 8 because the failed delete leaves the row in place.
		assertEquals("8", count(list));
	}

	/** An account with its watches, saved so that the app logs in by itself, then the map screen with them. */
	private static MyMainActivity loggedIn(String phone, final String lastWatch) {
		// The stored login lets startApp skip the login screen, and waiting for the last watch
		// added shows the map has loaded the account's watches.
		saveAccount(phone, "secret1");
		startApp();
		MyMainActivity main = next(MyMainActivity.class);
		waitUntil("the watch list", () -> GlobalParams.dict.containsKey(lastWatch));
		return main;
	}

	/** The side menu's "safe zones" row, then the list once loaded. */
	private static SafetyActivity openList(MyMainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		// Menu position 1 is the safe-zone row, and the click is given a row view built from the
		// adapter.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		final SafetyActivity list = next(SafetyActivity.class);
		// The counter stays empty until the list has loaded from the server.
		waitUntil("the list", () -> count(list).length() > 0);
		return list;
	}

	/** The editor the app started, once its map has loaded. */
	private static SafetyEditActivity editor() {
		SafetyEditActivity edit = next(SafetyEditActivity.class);
		idleFor(100);
		return edit;
	}

	/** Types a place into the search screen and hands its point back to the editor. */
	private static void search(Activity edit, String place) {
		// The editor must already be in edit mode, where this icon opens search; on a read-only
		// fence it only switches to edit mode.
		edit.findViewById(R.id.title_bar_right_iv).performClick();
		final SearchActivity search = next(SearchActivity.class);
		((EditText) search.findViewById(R.id.search_et)).setText(place);
		search.findViewById(R.id.search_btn).performClick();
		waitUntil("the place", search::isFinishing);
		// Hands the search screen's result intent, with the chosen point, to the editor.
		shadowOf(edit).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** Names the fence with a preset on the details screen, saves, and hands the results back to the editor and the list (if any). */
	private static void save(Activity edit, Activity list, int preset) {
		edit.findViewById(R.id.safezoom_setting_image).performClick();
		final SafeCommitActivity details = next(SafeCommitActivity.class);
		// The preset gives the fence its name, so no typed name is needed.
		details.findViewById(preset).performClick();
		details.findViewById(R.id.safezoom_complete).performClick();
		waitUntil("the saved fence", details::isFinishing);
		shadowOf(edit).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		// Once it has the details' result, the editor closes itself.
		assertTrue(edit.isFinishing());
		if (list != null) shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
	}

	private static Intent back(Activity a) {
		// Only the key-down event is sent, and the screen must finish on it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent();
	}

	/** A finger put down and lifted at (x, y). */

	private static String sorted(String list) {
		// Orders a comma-separated list, so "Tom,Ann" becomes "Ann,Tom" and lists compare
		// regardless of order.
		String[] items = list.split(",");
		Arrays.sort(items);
		return String.join(",", items);
	}

	private static LatLng map(Activity edit) {
		// The target of the editor map's current status, its centre.
		return ((MapView) edit.findViewById(R.id.safety_editbmapView)).getMap().getMapStatus().target;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String count(Activity list) {
		return text(list, R.id.fencing_count_tv);
	}

	/** Row i of the list (child 0 is the pull header). */
	private static View row(Activity list, int i) {
		return ((ListView) list.findViewById(R.id.safety_listview)).getChildAt(i + 1);
	}

	private String saveFence(String imei, String desc, int type) {
		// Saves a fence for the watch directly on the server, as another family member would,
		// always with notice 3, and returns the server's raw reply.
		return server.request("{\"cmd\":\"savefencing\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
				+ "01\",\"fencingdesc\":\"" + desc + "\",\"fencingname\":\"F\",\"fencingtype\":" + type + ",\"notice\":3}");
	}

	private String query(String terminalid, String cmd) {
		// Sends a command that needs only the session key and a terminal id, and returns the raw
		// reply.
		return server.request("{\"cmd\":\"" + cmd + "\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + terminalid + "\"}");
	}
}
