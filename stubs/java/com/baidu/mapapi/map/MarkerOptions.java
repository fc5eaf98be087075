// Stand-in for the Baidu map SDK, written for this project: the settings of a marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	LatLng position;
	Bundle extraInfo;
	BitmapDescriptor icon;
	float anchorX = 0.5f;
	float anchorY = 1.0f;
	int zIndex;
	float rotate;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** The icon's point (fractions of its width and height) that sits on the position. */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}
}
