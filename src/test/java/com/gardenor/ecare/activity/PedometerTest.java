package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The pedometer from the side menu: the steps a watch reported, the height and weight check, the cache. */
public class PedometerTest extends AppTestBase {

	@Test
	public void reportedStepsAreShownAndKeptForOfflineUse() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		server.report("{\"imei\":\"" + imei + "\",\"type\":\"steps\",\"steps\":3456}");
		final Activity first = open(main);
		// a new watch has neither height nor weight: the app asks for them (defaults 140 cm, 40 kg)
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.right_btn);
		touch(ok);
		touch(ok);
		waitUntil("the saved height and weight", () -> string(R.string.info_update_success).equals(lastToast()));
		String info = server.request("{\"cmd\":\"queryuserterminainfolist\",\"userkey\":\"" + GlobalParams.userkey
				+ "\",\"userterminalid\":\"" + GlobalParams.terminalList.get(0).userterminalid + "\"}");
		assertTrue(info, info.contains("\"height\":140") && info.contains("\"weight\":40"));
		waitUntil("the steps", () -> "3456".equals(text(first, R.id.step_count_tv)) && "3456".equals(text(first, R.id.total_count_tv)));
		first.finish();

		// offline, the screen shows the lists it kept, not the server's newer count
		server.report("{\"imei\":\"" + imei + "\",\"type\":\"steps\",\"steps\":5000}");
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity second = open(main);
		idleFor(1000);
		assertEquals("3456", text(second, R.id.step_count_tv));
		assertEquals("3456", text(second, R.id.total_count_tv));
	}

	private static Activity open(MyMainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		return next(PedometerActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
