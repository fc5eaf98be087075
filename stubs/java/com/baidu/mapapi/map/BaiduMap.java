// Stand-in for the Baidu map SDK, written for this project: the map of a MapView. It keeps the
// overlays added and the map status, projects points into the view, and calls the app's listeners
// on the main thread: OnMapLoadedCallback once after the view's first layout, OnMarkerClickListener
// for a tap on a marker's icon (the topmost by zIndex), OnMapClickListener for a tap elsewhere, and
// OnMapStatusChangeListener on every status change (setMapStatus, animateMapStatus, a drag).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	// The SDK opens on Beijing.
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private boolean loaded;

	private OnMapLoadedCallback loadedCallback;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight(),
				mapView.getResources().getDisplayMetrics().density);
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStart();
		status = update.apply(status, mapView.getWidth(), mapView.getHeight(),
				mapView.getResources().getDisplayMetrics().density);
		change();
		changeFinish();
	}

	/** Moves at once, like setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
	}

	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	/** Called by MapView after its first layout. */
	void loaded() {
		if (!loaded) {
			loaded = true;
			if (loadedCallback != null) {
				loadedCallback.onMapLoaded();
			}
		}
	}

	/** A tap at view pixel (x, y): the topmost marker whose icon holds it, else the map. */
	void tap(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker && (hit == null || overlay.zIndex >= hit.zIndex)
					&& ((Marker) overlay).contains(projection, mapView.getContext(), x, y)) {
				hit = (Marker) overlay;
			}
		}
		if (hit != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(hit);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
		}
	}

	/** A drag by (dx, dy) pixels moves the map under the finger. */
	void dragBy(float dx, float dy) {
		LatLng target = getProjection().fromScreenLocation(mapView.getWidth() / 2f - dx,
				mapView.getHeight() / 2f - dy);
		status = new MapStatus(target, status.zoom);
		change();
	}

	void changeStart() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
	}

	private void change() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
		}
	}

	void changeFinish() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}
}
