/*
 * Checks the app's push handling. It registers the push channel with the server at login and
 * logout. A pushed message becomes message rows and per-watch notifications, styled by the
 * notification setting. It also checks that each watch's config is kept and that an update
 * downloads to the installer. A push is simulated by broadcasting the push library's message
 * action to the app's own package, and notifications are read by id from the shadowed
 * NotificationManager. The update tests serve the file from a local HTTP server, and each one
 * clears the update offer and stops that server in finally.
 */
package com.gardenor.ecare.extra.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.android.pushservice.PushConstants;
import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.activity.MyMainActivity;
import com.gardenor.ecare.activity.SecurityActivity;
import com.gardenor.ecare.activity.SettingActivity;
import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Push registration, a pushed message's rows and notification, terminal configs and the update download. */
public class PushTest extends AppTestBase {

	@Test
	public void registrationSendsStatusOneAndLogoutAfterASecondOneSendsTwo() {
		ActivityController<MyMainActivity> map = loggedIn(newImei());
		final String userid = GlobalParams.userid;
		// Registering at login sends status 1 together with the push user id the app saved in its
		// pushservice preferences.
		waitUntil("status 1 on the server", () -> "1".equals(pushSent(userid, "status")));
		assertEquals(app().getSharedPreferences("pushservice", 0).getString("user_id", null), pushSent(userid, "user_id"));

		// the user leaves the map and opens the app again: a second registration, same running service
		map.pause().stop().destroy();
		// Removing the stored status lets the second registration's 1 be told apart from the
		// first.
		server.pushRegistration(userid).remove("status");
		startApp();
		MyMainActivity main = next(MyMainActivity.class);
		waitUntil("the second status 1", () -> "1".equals(pushSent(userid, "status")));
		main.findViewById(R.id.reside_setting).performClick();
		next(SettingActivity.class).findViewById(R.id.exit_account).performClick();
		// Logging out from settings sends status 2.
		waitUntil("status 2 at logout", () -> "2".equals(pushSent(userid, "status")));
	}

	@Test
	public void aPushStoresTheWatchNewsAndItsNotificationOpensTheMessageCentre() {
		String imei = newImei(), quiet = newImei();
		MyMainActivity main = loggedIn(imei, quiet).get();
		main.findViewById(R.id.reside_setting).performClick();
		next(SettingActivity.class).findViewById(R.id.notify_radioBtn2).performClick(); // vibrate only
		// These three reports plus the follow request below make four news items for Tom's watch.
		for (String type : new String[] { "sos", "lowbattery", "charging" })
			server.report("{\"imei\":\"" + imei + "\",\"type\":\"" + type + "\",\"lat\":22.54,\"lng\":114.05}");
		addWatch(newAccount(newPhone(), "secret2"), "secret2", imei, "Tom"); // a follow request to the owner

		app().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app().getPackageName())
				.putExtra(PushConstants.EXTRA_MESSAGE_STRING, "new"));
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the watch's notification", () -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		// In vibrate-only style the notice has no sound but has vibration in its defaults.
		assertEquals("\"Tom\"收到4条新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(n.sound == null && (n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertNull("no notification for the watch without news", shadowOf(nm).getNotification(1));
		// the rows as the home screen's red point counts them
		assertEquals(1, CommonUtils.getMsgCount(main, imei + "01", MyContentProvider.SOSMSG_URI));
		assertEquals(1, CommonUtils.getMsgCount(main, imei + "01", MyContentProvider.ISLOWBAT_URI));
		assertEquals(1, CommonUtils.getMsgCount(main, imei + "01", MyContentProvider.ISCHAGER_URI));
		assertEquals(1, CommonUtils.getMsgCount(main, imei + "01", MyContentProvider.AUTHPHONE_URI));
		assertEquals(0, CommonUtils.getMsgCount(main, quiet + "01", MyContentProvider.SOSMSG_URI));

		// The tap's intent opens the map screen, which passes the watch's terminal id on to the
		// security screen.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyMainActivity.class.getName(), tap.getComponent().getClassName());
		new Instrumentation().callActivityOnNewIntent(main, tap); // singleTask: the running map screen gets it
		assertEquals(imei + "01", next(SecurityActivity.class).getIntent().getStringExtra("terminalid"));
	}

	@Test
	public void thePushNoticeFollowsTheNotificationStyle() {
		MyMainActivity main = loggedIn(newImei()).get();
		main.findViewById(R.id.reside_setting).performClick();
		SettingActivity settings = next(SettingActivity.class);
		settings.findViewById(R.id.notify_radioBtn4).performClick(); // mute
		// pushNotice(null) takes the first notice, and passing that notice back waits for a new
		// one under the same id.
		Notification n = pushNotice(null);
		assertTrue(n.sound == null && (n.defaults & Notification.DEFAULT_VIBRATE) == 0 && n.vibrate == null);
		settings.findViewById(R.id.notify_radioBtn1).performClick(); // sound
		n = pushNotice(n);
		// In sound style the notice has a sound and no vibration.
		assertTrue(n.sound != null && (n.defaults & Notification.DEFAULT_VIBRATE) == 0 && n.vibrate == null);
	}

	@Test
	public void theMapKeepsEachWatchsConfig() {
		String imei = newImei();
		loggedInWithWatch(imei);
		// Configs are keyed by terminal id, the IMEI plus "01".
		waitUntil("the watch's config", () -> GlobalParams.configs.containsKey(imei + "01"));
		assertEquals(imei, GlobalParams.configs.get(imei + "01").imei);
		// Each config is also saved in preferences as JSON, under TerminalConfigParams followed by
		// the watch's userterminalid.
		String saved = SPUtils.getString(app(), "TerminalConfigParams" + GlobalParams.terminalList.get(0).userterminalid, "");
		assertTrue(saved, saved.contains("\"imei\":\"" + imei + "\""));
	}

	@Test
	public void theSideMenuUpdateDownloadsWithProgressThenOpensTheInstaller() throws Exception {
		byte[] apk = "stand-in apk 2".getBytes("UTF-8");
		HttpServer http = serve(apk);
		try {
			MyMainActivity main = loggedInWithWatch(newImei());
			// Offers version 2 at the local server's port.
			offerUpdate("http://127.0.0.1:" + http.getAddress().getPort() + "/ecare2.apk");
			main.findViewById(R.id.reside_update).performClick();
			final Intent[] install = new Intent[1];
			// Polls the started activities until the installer's ACTION_VIEW appears, skipping any
			// others.
			waitUntil("the installer", () -> {
				Intent i = shadowOf(app()).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
				return install[0] != null;
			});
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The installer's file must hold exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
			// Notification 8899 carries the download and, once it is done, shows the
			// tap-to-install text and opens the same file.
			Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8899);
			assertTrue(texts(n.contentView.apply(app(), new FrameLayout(app()))).contains(string(R.string.click_to_setup)));
			assertEquals(install[0].getData(), shadowOf(n.contentIntent).getSavedIntent().getData());
		} finally {
			offerUpdate(null);
			http.stop(0);
		}
	}

	@Test
	public void aFailedUpdateDownloadIsToldAndLeavesNoProgress() throws Exception {
		HttpServer http = serve(new byte[0]);
		try {
			MyMainActivity main = loggedInWithWatch(newImei());
			// serve() answers /gone.apk with a 404.
			offerUpdate("http://127.0.0.1:" + http.getAddress().getPort() + "/gone.apk");
			main.findViewById(R.id.reside_update).performClick();
			waitUntil("the failure toast", () -> string(R.string.download_failure).equals(lastToast()));
			// No download notification is left behind.
			assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8899));
		} finally {
			offerUpdate(null);
			http.stop(0);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new account with its watches, logged in on the login screen (which keeps the account for the push service): the map screen. */
	private ActivityController<MyMainActivity> loggedIn(String... imeis) {
		// The first IMEI's watch is named Tom and any later ones Ann.
		String phone = newAccount(newPhone(), "secret1");
		for (int i = 0; i < imeis.length; i++) addWatch(phone, "secret1", imeis[i], i == 0 ? "Tom" : "Ann");
		SPUtils.saveBoolean(app(), "showguide", false);
		startApp();
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		final Intent[] started = new Intent[1];
		// Takes the map screen's start intent from the login and builds the activity from it, so
		// the test drives that activity's lifecycle.
		waitUntil("the map screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		ActivityController<MyMainActivity> map = build(started[0]);
		// Waits until the app's watch list holds one entry per IMEI.
		waitUntil("the watch list", () -> GlobalParams.dict.size() == imeis.length);
		return map;
	}

	/** Serves a file at /ecare2.apk on 127.0.0.1; any other path is 404. */
	private static HttpServer serve(final byte[] file) throws Exception {
		// Port 0 lets the system pick a free port, which the tests read back through getAddress().
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/ecare2.apk");
			// A length of -1 sends the 404 without a body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? file.length : -1);
			if (found) ex.getResponseBody().write(file);
			ex.close();
		});
		http.start();
		return http;
	}

	/** Sends a push and returns the receiver's own notice once it replaces the given one. */
	private static Notification pushNotice(Notification before) {
		app().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app().getPackageName())
				.putExtra(PushConstants.EXTRA_MESSAGE_STRING, "new"));
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push uses id 5000, so a fresh notice is recognised by being a different object.
		waitUntil("the push notice", () -> shadowOf(nm).getNotification(5000) != null && shadowOf(nm).getNotification(5000) != before);
		return shadowOf(nm).getNotification(5000);
	}

	/** What the server last got from a user's updatepushnotification. */
	private String pushSent(String userid, String key) {
		JsonObject push = server.pushRegistration(userid);
		// Returns null while the server has no such key, as after status was removed.
		return push.has(key) ? push.get(key).getAsString() : null;
	}

	private void offerUpdate(String url) {
		// A null URL clears the offer, and any other URL is offered as version 2.
		server.offerUpdate(url == null ? null : "2", url);
	}
}
