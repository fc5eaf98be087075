/*
 * Drives the offline-maps screen reached from Settings: the hot-city list, search and its error
 * toasts, the search-result dialog, download progress in the local list, deletion, and an update
 * case switched on by the system property ecare.offline.updates. Each test logs in with a fresh
 * watch through settings. rows renders every adapter row and joins its texts with a space, such as
 * a city name with its size or its progress.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Offline maps from the settings: hot cities, a city searched, downloaded and deleted, a newer package. */
public class MapOfflineTest extends AppTestBase {

	@Test
	public void aSearchedCityIsDownloadedThenDeleted() {
		MapOfflineActivity offline = offlineMaps(settings());
		ListView hot = (ListView) offline.findViewById(R.id.hotCityList);
		ListView local = (ListView) offline.findViewById(R.id.localMapList);
		EditText city = (EditText) offline.findViewById(R.id.searchCityEdit);
		// Before the download, the hot list shows the city with its package size.
		assertTrue(rows(hot).contains("杭州市 45.00M"));

		// Searching with an empty box asks for a city name, and an unknown name asks the user to
		// check the input.
		offline.findViewById(R.id.searchCityImg).performClick();
		assertEquals(string(R.string.input_city_name), lastToast());
		city.setText("火星");
		offline.findViewById(R.id.searchCityImg).performClick();
		assertEquals(string(R.string.check_your_input), lastToast());
		// A partial name still matches the full city name in the result dialog.
		city.setText("杭州");
		offline.findViewById(R.id.searchCityImg).performClick();
		Dialog found = ShadowDialog.getLatestDialog();
		ListView results = (ListView) found.findViewById(R.id.searchListView);
		assertEquals("[杭州市 45.00M]", rows(results).toString());
		// The download button is clicked on a row built from the adapter, not on a row shown on
		// screen.
		results.getAdapter().getView(0, null, results).findViewById(R.id.downloadCityImg).performClick();
		assertEquals(string(R.string.start_download_map), lastToast());
		// Starting a download closes the dialog and moves the city from the hot list to the local
		// list at 0%.
		assertFalse(found.isShowing());
		assertFalse(rows(hot).contains("杭州市 45.00M"));
		assertEquals("[杭州市 已下载：0%]", rows(local).toString());
		// After 300 ms the local row shows 25%, and the test then waits until the download
		// completes.
		idleFor(300);
		assertEquals("[杭州市 已下载：25%]", rows(local).toString());
		waitUntil("the whole map", () -> rows(local).toString().equals("[杭州市 已下载]"));

		// Searching again with the same text reports that the city is already downloaded.
		offline.findViewById(R.id.searchCityImg).performClick();
		assertEquals(string(R.string.offline_map_downloaded), lastToast());
		// Deleting empties the local list and puts the city back into the hot list.
		local.getAdapter().getView(0, null, local).findViewById(R.id.deleteCityImg).performClick();
		assertEquals("[]", rows(local).toString());
		assertTrue(rows(hot).contains("杭州市 45.00M"));
	}

	@Test
	public void aCityWithANewerPackageIsDownloadedAnewOnATap() {
		// Set before the settings screen opens and cleared in finally, so no other test sees it.
		System.setProperty("ecare.offline.updates", "75");
		try {
			SettingActivity settings = settings();
			MapOfflineActivity offline = offlineMaps(settings);
			ListView hot = (ListView) offline.findViewById(R.id.hotCityList);
			// Chengdu's row index is found by its rendered text.
			hot.getAdapter().getView(rows(hot).indexOf("成都市 55.00M"), null, hot).findViewById(R.id.downloadCityImg).performClick();
			ListView first = (ListView) offline.findViewById(R.id.localMapList);
			waitUntil("the whole map", () -> rows(first).toString().equals("[成都市 已下载]"));

			// Opening offline maps again from the same settings screen gives a new screen whose
			// local row now offers the update.
			ListView local = (ListView) offlineMaps(settings).findViewById(R.id.localMapList);
			assertEquals("[成都市 点击更新]", rows(local).toString());
			// In the update state this button downloads the newer package. The second click, once
			// that download is done, deletes the map again.
			local.getAdapter().getView(0, null, local).findViewById(R.id.deleteCityImg).performClick();
			waitUntil("the newer map", () -> rows(local).toString().equals("[成都市 已下载]"));
			local.getAdapter().getView(0, null, local).findViewById(R.id.deleteCityImg).performClick();
		} finally {
			System.clearProperty("ecare.offline.updates");
		}
	}

	/** The settings screen from the map's side menu. */
	private SettingActivity settings() {
		// The left title icon opens the side menu, and its settings button opens the settings
		// screen.
		MyMainActivity main = loggedInWithWatch(newImei());
		main.findViewById(R.id.title_bar_left_iv).performClick();
		main.findViewById(R.id.reside_setting).performClick();
		return next(SettingActivity.class);
	}

	private static MapOfflineActivity offlineMaps(SettingActivity settings) {
		settings.findViewById(R.id.Offline_maps_layout).performClick();
		return next(MapOfflineActivity.class);
	}

	/** Each row's texts, joined. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Starts at 0 because these lists have no header row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}
}
