// Stand-in for the Baidu map SDK, written for this project: the settings of a polygon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {

	List<LatLng> points;
	Stroke stroke;
	int fillColor;

	public PolygonOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay(this, 0);
	}
}
