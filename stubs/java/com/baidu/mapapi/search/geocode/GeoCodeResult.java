// Stand-in for the Baidu map SDK, written for this project: the point GeoCoder found for a place text.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
		if (location == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	/** The point found, null when error is RESULT_NOT_FOUND. */
	public LatLng getLocation() {
		return location;
	}
}
