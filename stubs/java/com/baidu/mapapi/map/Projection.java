// Stand-in for the Baidu map SDK, written for this project: turns points into view pixels with a
// plain linear projection around the status centre (the centre sits in the middle of the view;
// 256 * density * 2^zoom pixels per 360 degrees of longitude, latitude stretched by 1/cos of the
// centre's latitude).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;
	private final double lngScale;
	private final double latScale;

	Projection(MapStatus status, int width, int height, float density) {
		this.status = status;
		this.width = width;
		this.height = height;
		lngScale = scale(status.zoom, density);
		latScale = lngScale / Math.cos(Math.toRadians(status.target.latitude));
	}

	/** Pixels per degree of longitude. */
	static double scale(float zoom, float density) {
		return 256 * density * Math.pow(2, zoom) / 360;
	}

	/** The point's place in the map view, in pixels from its top left corner. */
	public Point toScreenLocation(LatLng point) {
		double x = width / 2.0 + (point.longitude - status.target.longitude) * lngScale;
		double y = height / 2.0 - (point.latitude - status.target.latitude) * latScale;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	LatLng fromScreenLocation(float x, float y) {
		return new LatLng(status.target.latitude - (y - height / 2.0) / latScale,
				status.target.longitude + (x - width / 2.0) / lngScale);
	}
}
