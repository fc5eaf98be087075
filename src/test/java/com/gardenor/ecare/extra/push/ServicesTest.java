/*
 * Starts InformationService and UpgradeService directly and checks what each leaves behind: a
 * broadcast, a database row, a downloaded file and a notification. Both tests poll with waitUntil
 * until sent() finds their broadcast, and only then read the results. The information test gives
 * the test server a report before the service starts. The upgrade test points the static
 * Constant.downloadUrl at a local HttpServer and resets it in finally.
 */
package com.gardenor.ecare.extra.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.database.DBHelper;
import com.gardenor.ecare.download.UpgradeService;
import com.gardenor.ecare.service.InformationService;
import com.gardenor.location.utils.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The services nothing in the app starts yet: started as the system would, against the stand-ins. */
public class ServicesTest extends AppTestBase {

	@Test
	public void informationServiceLogsTheWatchNewsFromItsHeartbeat() {
		final Application app = RuntimeEnvironment.getApplication();
		String imei = newImei();
		loggedInWithWatch(imei);
		// The report is handed to the server before the service starts, so it is waiting when the
		// service's heartbeat asks.
		server.report("{\"imei\":\"" + imei + "\",\"type\":\"charging\"}");
		app.startService(new Intent(app, InformationService.class));
		try {
			// The broadcast comes after the news is handled, so the database row is read only once
			// it is there.
			waitUntil("the news broadcast", () -> sent(InformationService.HAVE_NEW_INFOMATION_ACTION) != null);
			Cursor c = new DBHelper(app).getReadableDatabase().rawQuery(
					"SELECT content FROM custody_log WHERE terminalid = ?", new String[] { imei + "01" });
			assertTrue(c.moveToFirst());
			assertEquals("Tom的设备正在充电", c.getString(0));
			c.close();
			assertTrue(InformationService.DEVICE_HAVE_NEW_MESSAGE.get(imei + "01"));
		} finally {
			// This runs in finally so the service's timer stops even when an assertion fails.
			service(InformationService.class).onDestroy(); // its timer
		}
	}

	@Test
	public void upgradeServiceDownloadsTheUpdateAndSaysWhere() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final byte[] apk = "stand-in upgrade".getBytes("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/kid.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		http.start();
		Constant.downloadUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/kid.apk";
		try {
			app.startService(new Intent(app, UpgradeService.class));
			waitUntil("the finish broadcast", () -> sent(UpgradeService.ACTION_UPGRADE_ONDOWNEFINISH) != null);
			String path = sent(UpgradeService.ACTION_UPGRADE_ONDOWNEFINISH).getStringExtra("filePath");
			// The file is expected under Constant.TMP_PATH, named like the URL's last segment.
			assertEquals(new File(Constant.TMP_PATH, "kid.apk").getPath(), path);
			assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
			// The notification with id 0 is the one the download posts.
			Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			assertEquals("下载完成", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			Constant.downloadUrl = "";
			http.stop(0);
		}
	}

	/** The last broadcast the app sent with this action, or null. */
	private static Intent sent(String action) {
		// The loop keeps overwriting found, so the last matching broadcast wins.
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction())) found = i;
		return found;
	}
}
