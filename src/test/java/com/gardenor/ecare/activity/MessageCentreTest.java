/*
 * Drives the message centre through the app's screens against the test server. Each test logs in
 * with a watch, feeds the server reports or follow requests, opens the centre from the side menu
 * and reads its list back as strings. In those strings a bare text row is a day header, and any
 * other row is a title and a text. Row indexes skip the list's pull header in child 0, so
 * lines(centre).get(k) and row(centre, k) name the same row. Taps on rows, the pull gesture and
 * the detail map checks all go through the helpers at the end.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The message centre from the side menu: the watch's and the users' news, follow requests, the detail map. */
public class MessageCentreTest extends AppTestBase {

	@Test
	public void watchNewsIsListedNewestFirstByDayThenDeletedAndCleared() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		// Four reports over two days. The fence report names a fence saved on the server first, so
		// its row can show the fence's name.
		report(imei, "lowbattery", "2024-03-04 08:00:00", "");
		report(imei, "charging", "2024-03-05 08:30:00", "");
		report(imei, "sos", "2024-03-05 09:30:00", ",\"lat\":22.54,\"lng\":113.95");
		report(imei, "fence", "2024-03-05 10:15:00", ",\"event\":\"arrive\",\"fencingid\":\"" + fence(imei) + "\"");
		final SecurityActivity centre = openCentre(main);
		// Nothing is listed before the list is pulled.
		assertEquals(Arrays.asList(), lines(centre));
		pull(centre);
		// Six rows: a header above each day's messages, with the newer day and the later times
		// first.
		waitUntil("the watch's news", () -> lines(centre).size() == 6);
		assertEquals(Arrays.asList("2024-03-05  星期二", "到达提醒 10:15  Tom到达了学校", "SOS报警 09:30  Tom发出了SOS求救",
				"充电提醒 08:30  Tom正在充电", "2024-03-04  星期一", "低电量提醒 08:00  Tom电量低，请及时充电"), lines(centre));

		// Index 2 is the SOS row, after the newer day's header at 0 and the arrival at 1. The long
		// click asks for confirmation and sure deletes the row, so the charging row moves up to
		// index 2.
		row(centre, 2).performLongClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		waitUntil("the deleted row", () -> lines(centre).size() == 5);
		assertEquals("充电提醒 08:30  Tom正在充电", lines(centre).get(2));

		// The title bar's right icon clears the whole tab after the same kind of confirmation,
		// leaving the empty-tab text visible.
		centre.findViewById(R.id.title_bar_right_iv).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		waitUntil("the empty tab", () -> lines(centre).isEmpty());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.no_message_tv).getVisibility());
	}

	@Test
	public void ownerApprovesOneFollowRequestAndRefusesAnother() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		String ann = newAccount(newPhone(), "secret2");
		addWatch(ann, "secret2", imei, "Tom");
		String bob = newAccount(newPhone(), "secret2");
		addWatch(bob, "secret2", imei, "Tom");
		final SecurityActivity centre = openCentre(main);
		pull(centre);
		// Two follow requests for the same watch give the users tab a badge of 2, and opening that
		// tab hides the badge.
		waitUntil("the badge", () -> "2".equals(((TextView) centre.findViewById(R.id.security_userread_count_tv)).getText().toString()));
		centre.findViewById(R.id.security_userread_btn).performClick();
		// Three rows: one day header and the two requests.
		waitUntil("the requests", () -> lines(centre).size() == 3);
		assertEquals(View.GONE, centre.findViewById(R.id.security_userread_count_rl).getVisibility());

		for (String phone : new String[] { ann, bob }) {
			// The two requests may come in either order, so each phone's row is found by its text:
			// index 1 if row 1 names the phone, otherwise 2.
			int i = lines(centre).get(1).contains(phone) ? 1 : 2;
			assertTrue(lines(centre).get(i).endsWith(phone + "申请关注Tom"));
			// Ann's request is approved with the ok button and bob's is refused with cancel. Each
			// answer raises a toast, which is reset so the next wait sees a fresh one, and the
			// answered row hides its buttons.
			row(centre, i).findViewById(phone.equals(ann) ? R.id.ok_btn : R.id.cancel_btn).performClick();
			waitUntil("the answer", () -> "操作成功".equals(lastToast()));
			ShadowToast.reset();
			assertEquals(View.GONE, row(centre, i).findViewById(R.id.ok_btn).getVisibility());
		}
		// The server's owner log then holds status 1 for the approved phone and 2 for the refused
		// one. The [^}]* in each pattern keeps the phone and the status inside one log entry.
		String logs = server.request("{\"cmd\":\"getownerlog\",\"userkey\":\"" + GlobalParams.userkey + "\",\"userid\":\""
				+ GlobalParams.userid + "\",\"terminalid\":\"" + imei + "01\"}");
		assertTrue(logs, logs.matches(".*\"phone\":\"" + ann + "\",[^}]*\"status\":1.*"));
		assertTrue(logs, logs.matches(".*\"phone\":\"" + bob + "\",[^}]*\"status\":2.*"));

		// a swipe to the right over the list goes back to the watch's tab, which has no news
		Rect content = new Rect();
		// The swipe runs along the vertical centre of the content area, from x 60 to x 260, a drag
		// of 200 pixels to the right.
		centre.findViewById(R.id.content).getGlobalVisibleRect(content);
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 60 }, { MotionEvent.ACTION_MOVE, 260 }, { MotionEvent.ACTION_UP, 260 } }) {
			centre.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), step[0], step[1], content.centerY(), 0));
		}
		// After the swipe, the watch tab's button is disabled and its empty-list text is shown.
		assertFalse(centre.findViewById(R.id.security_terminalread_btn).isEnabled());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.no_message_tv).getVisibility());
	}

	@Test
	public void theAskerSeesTheAnswerToItsRequestAfterAPush() {
		String imei = newImei();
		String owner = newAccount(newPhone(), "secret2");
		addWatch(owner, "secret2", imei, "Tom");
		MyMainActivity main = loggedInWithWatch(imei);
		String carl = newAccount(newPhone(), "secret2");
		addWatch(carl, "secret2", imei, "Tom");
		// The owner's userkey is cut out of the login reply by capturing the word characters after
		// "userkey".
		String key = server.request("{'cmd':'login','username':'" + owner + "','userpwd':'secret2'}").replaceAll(".*\"userkey\":\"(\\w+)\".*", "$1");
		// Each owner log entry pairs a logid with the asking phone. Each entry is answered with
		// ispass 1, except carl's, which gets 0.
		Matcher log = Pattern.compile("\"logid\":\"(\\w+)\",\"phone\":\"(\\d+)\"")
				.matcher(server.request("{'cmd':'getownerlog','userkey':'" + key + "','terminalid':'" + imei + "01'}"));
		while (log.find()) // the owner accepts this user's request and refuses carl's
			server.request("{'cmd':'authphone','userkey':'" + key + "','imei':'" + imei + "','logid':'" + log.group(1) + "','ispass':"
					+ (log.group(2).equals(carl) ? 0 : 1) + "}");
		// A push broadcast with any text makes the main screen show its red point. The centre is
		// then opened and read without a pull.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_MESSAGE_STRING, "news"));
		waitUntil("the red point", () -> main.findViewById(R.id.title_red_point).getVisibility() == View.VISIBLE);

		final SecurityActivity centre = openCentre(main);
		centre.findViewById(R.id.security_userread_btn).performClick();
		// Two rows: a day header and the answer to the app user's request. The pattern only
		// requires two digits, a colon and two digits for the time.
		waitUntil("the answer", () -> lines(centre).size() == 2);
		assertTrue(lines(centre).get(1), lines(centre).get(1).matches("申请结果 \\d\\d:\\d\\d  Tom：关注申请已通过"));
		// Resuming the main screen after the centre has been read hides the red point again.
		new Instrumentation().callActivityOnResume(main);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.title_red_point).getVisibility());
	}

	@Test
	public void fenceAndSosRowsOpenTheDetailMap() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		String fence = fence(imei);
		report(imei, "sos", "2024-03-05 09:30:00", ",\"lat\":22.54,\"lng\":113.95");
		report(imei, "fence", "2024-03-05 10:15:00", ",\"event\":\"arrive\",\"fencingid\":\"" + fence + "\"");
		final SecurityActivity centre = openCentre(main);
		pull(centre);
		// Three rows: a day header, the arrival at 10:15 in row 1 and the SOS at 09:30 in row 2.
		waitUntil("the watch's news", () -> lines(centre).size() == 3);

		// Each row opens the detail screen with the row's title as its own and a map centred on
		// the reported point.
		PushMsgDetailActivity detail = open(centre, 1);
		assertEquals("到达提醒", text(detail, R.id.title_bar_title_tv));
		assertEquals("10:15  Tom到达了学校", text(detail, R.id.pushmsg_detail_desc_tv));
		shownAt(detail);
		detail = open(centre, 2);
		assertEquals("SOS报警", text(detail, R.id.title_bar_title_tv));
		shownAt(detail);

		// After the fence is deleted on the server, opening its row again shows the
		// fencing_deleted toast.
		server.request("{\"cmd\":\"deletefencing\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
				+ "01\",\"fencingid\":\"" + fence + "\"}");
		open(centre, 1);
		waitUntil("the gone fence", () -> string(R.string.fencing_deleted).equals(lastToast()));
	}

	/** The marker's point (the reported 22.54, 113.95 on the map's coordinates) in the centre, with its address. */
	private static void shownAt(final Activity detail) {
		// The zoom must be exactly 16, but the target is only compared within 0.01 degree of
		// latitude and 0.02 of longitude.
		final MapStatus at = ((MapView) detail.findViewById(R.id.pushmsg_detail_mapview)).getMap().getMapStatus();
		assertEquals(16f, at.zoom, 0);
		assertEquals(22.54, at.target.latitude, 0.01);
		assertEquals(113.95, at.target.longitude, 0.02);
		// The address line is built from the map's target, not from the reported figures, with
		// five decimals. Locale.US keeps the decimal point a dot, so a latitude of 22.54 reads
		// 22.54000.
		waitUntil("the address", () -> String.format(Locale.US, "纬度 %.5f, 经度 %.5f", at.target.latitude, at.target.longitude)
				.equals(text(detail, R.id.pushmsg_detail_address_tv)));
	}

	private static PushMsgDetailActivity open(SecurityActivity centre, int i) {
		// The position passed is i + 1 because the pull header takes position 0, so row 1 is
		// clicked as position 2.
		list(centre).performItemClick(row(centre, i), i + 1, 0);
		return next(PushMsgDetailActivity.class);
	}

	private void report(String imei, String type, String time, String more) {
		// The extra text is pasted in straight after the time, so it must begin with a comma, as
		// the SOS and fence extras do.
		server.report("{\"imei\":\"" + imei + "\",\"type\":\"" + type + "\",\"time\":\"" + time + "\"" + more + "}");
	}

	/** A circle named 学校 on the watch, alarming on both arrival and leaving; its id. */
	private String fence(String imei) {
		// The terminal id is the IMEI with 01 appended. The fence's id is cut from the reply, and
		// when the pattern finds no fencingid, replaceAll returns the whole reply unchanged.
		return server.request("{\"cmd\":\"savefencing\",\"userkey\":\"" + GlobalParams.userkey + "\",\"terminalid\":\"" + imei
				+ "01\",\"fencingdesc\":\"22540000,113950000,500\",\"fencingname\":\"学校\",\"fencingtype\":1,\"notice\":3}")
				.replaceAll(".*\"fencingid\":\"([^\"]+)\".*", "$1");
	}

	/** The side menu's "message centre" row. */
	private static SecurityActivity openCentre(MyMainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		// Clicks position 0, the first menu row, passing the adapter's own view for it, then idles
		// 100 ms before returning the centre.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		SecurityActivity centre = next(SecurityActivity.class);
		idleFor(100);
		return centre;
	}

	private static ListView list(Activity centre) {
		// The ListView is the first child of its frame.
		return (ListView) ((ViewGroup) centre.findViewById(R.id.security_listview_frame)).getChildAt(0);
	}

	/** Row i of the list (child 0 is the pull header). */
	private static View row(Activity centre, int i) {
		return list(centre).getChildAt(i + 1);
	}

	/** What the rows show: a day, or a message's title and text. */
	private static List<String> lines(Activity centre) {
		List<String> out = new ArrayList<String>();
		ListView lv = list(centre);
		// Starts at child 1 to skip the pull header. Only rows the ListView has laid out as
		// children are read.
		for (int i = 1; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// A row that is itself a TextView is a day header and is read as it is. Any other row
			// joins title_tv and content_tv with one space.
			out.add(v instanceof TextView ? ((TextView) v).getText().toString()
					: text(v, R.id.title_tv) + " " + text(v, R.id.content_tv));
		}
		return out;
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(Activity centre) {
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			// All the events are at x 20. The finger goes down at y 10, moves to 150 and then 300,
			// a drag of 290 pixels, and lifts at 300.
			list(centre).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), step[0], 20, step[1], 0));
		}
	}


	private static String text(Activity a, int id) {
		// Reads through the decor view, so a view anywhere in the window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
