// Stand-in for the Baidu map SDK, written for this project: address look-ups without a map
// service. The address of a point is written from its coordinates ("纬度 22.54321, 经度 113.95432");
// the city is unknown (empty). Answers are posted on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {

	private static final Pattern ADDRESS = Pattern
			.compile("纬度\\s*(-?\\d+(?:\\.\\d+)?)\\s*[,，]\\s*经度\\s*(-?\\d+(?:\\.\\d+)?)");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the coder: answers not yet given are dropped. */
	public void destroy() {
		listener = null;
	}

	/** Answers onGetReverseGeoCodeResult with the address written from the point. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng p = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(String.format(Locale.US,
				"纬度 %.5f, 经度 %.5f", p.latitude, p.longitude), "");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/**
	 * Answers onGetGeoCodeResult with the point read back from an address of the form
	 * reverseGeoCode writes ("纬度 22.54321, 经度 113.95432", found anywhere in the text, whatever
	 * the city). Any other text gives error RESULT_NOT_FOUND and no location.
	 */
	public void geocode(GeoCodeOption option) {
		Matcher m = ADDRESS.matcher(option.address);
		final GeoCodeResult result = new GeoCodeResult(m.find() ? new LatLng(
				Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}
}
