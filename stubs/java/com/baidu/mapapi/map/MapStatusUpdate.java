// Stand-in for the Baidu map SDK, written for this project: a change of the map status, made by
// MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** The status after this update, for a view of the given size in pixels. */
	MapStatus apply(MapStatus current, int width, int height, float density) {
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
		if (bounds != null) {
			LatLng ne = bounds.northeast;
			LatLng sw = bounds.southwest;
			newTarget = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			// The largest zoom at which the box fills at most 80% of the view; a single point
			// keeps the zoom.
			double lngSpan = ne.longitude - sw.longitude;
			double latSpan = (ne.latitude - sw.latitude) / Math.cos(Math.toRadians(newTarget.latitude));
			double scale = Math.min(0.8 * width / lngSpan, 0.8 * height / latSpan);
			if (width > 0 && height > 0 && !Double.isInfinite(scale)) {
				newZoom = (float) (Math.log(scale / Projection.scale(0, density)) / Math.log(2));
			}
		}
		return new MapStatus(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
	}
}
