// Stand-in for the Baidu map SDK, written for this project: offline map packages. It knows a small
// table of cities; a started city is "downloaded" in four steps of 25% (one every 300 ms on the
// main thread), each reported as TYPE_DOWNLOAD_UPDATE with the city id. The cities on the phone are
// kept for the whole process, as the SDK keeps them on storage. The JVM property
// ecare.offline.updates names city ids (comma-separated) that have a newer package: when a map is
// initialised, each such city already downloaded gets update set, once per city, and its listener
// hears TYPE_NEW_OFFLINE with the number of such new packages (a count, not a city id, as the SDK
// gives it); the city downloaded again is the newest and unflagged. A destroyed map calls its
// listener no more.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int STEP = 25;
	private static final long STEP_DELAY = 300;

	private static final MKOLSearchRecord[] CITIES = {
			new MKOLSearchRecord(131, "北京市", 94371840),
			new MKOLSearchRecord(289, "上海市", 78643200),
			new MKOLSearchRecord(257, "广州市", 62914560),
			new MKOLSearchRecord(340, "深圳市", 52428800),
			new MKOLSearchRecord(179, "杭州市", 47185920),
			new MKOLSearchRecord(75, "成都市", 57671680),
			new MKOLSearchRecord(218, "武汉市", 44040192),
			new MKOLSearchRecord(315, "南京市", 41943040) };

	// Cities on the phone, in the order started, and the map whose listener hears each download.
	private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private static final Map<Integer, MKOfflineMap> downloader = new HashMap<Integer, MKOfflineMap>();
	// Cities whose newer package has been announced.
	private static final Set<Integer> announced = new HashSet<Integer>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
		String updates = System.getProperty("ecare.offline.updates", "");
		int count = 0;
		for (MKOLUpdateElement element : local.values()) {
			if (element.ratio == 100 && Arrays.asList(updates.split(",")).contains(String.valueOf(element.cityID))
					&& announced.add(element.cityID)) {
				element.update = true;
				count++;
			}
		}
		if (count > 0) {
			final int news = count;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (MKOfflineMap.this.listener != null) {
						MKOfflineMap.this.listener.onGetOfflineMapState(TYPE_NEW_OFFLINE, news);
					}
				}
			});
		}
	}

	/** Releases the map: its listener hears nothing more. */
	public void destroy() {
		listener = null;
	}

	/** The cities on the phone, finished or not (a new list each call). */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(local.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return local.get(cityID);
	}

	/** Every city of the table (a new list each call). */
	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord city : CITIES) {
			list.add(city);
		}
		return list;
	}

	/** The cities whose name contains the text, or null when none does. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord city : CITIES) {
			if (city.cityName.contains(name)) {
				list.add(city);
			}
		}
		return list.isEmpty() ? null : list;
	}

	/** Starts or resumes the download of a city of the table. */
	public void start(int cityID) {
		MKOLUpdateElement element = local.get(cityID);
		if (element == null) {
			for (MKOLSearchRecord city : CITIES) {
				if (city.cityID == cityID) {
					element = new MKOLUpdateElement(cityID, city.cityName);
					local.put(cityID, element);
				}
			}
		}
		if (element == null || element.ratio == 100 || downloader.get(cityID) == this) {
			return;
		}
		downloader.put(cityID, this);
		step(element);
	}

	public void remove(int cityID) {
		local.remove(cityID);
		downloader.remove(cityID);
	}

	private void step(final MKOLUpdateElement element) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A removed city, or one whose download another map took over, stops here.
				if (local.get(element.cityID) != element || downloader.get(element.cityID) != MKOfflineMap.this) {
					return;
				}
				element.ratio = Math.min(100, element.ratio + STEP);
				if (element.ratio == 100) {
					downloader.remove(element.cityID);
				} else {
					step(element);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
				}
			}
		}, STEP_DELAY);
	}
}
