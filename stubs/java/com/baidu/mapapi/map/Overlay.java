// Stand-in for the Baidu map SDK, written for this project: something kept on the map.
package com.baidu.mapapi.map;

public class Overlay {

	final OverlayOptions options;
	final int zIndex;
	BaiduMap map;

	Overlay(OverlayOptions options, int zIndex) {
		this.options = options;
		this.zIndex = zIndex;
	}

	/** Takes the overlay off its map. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
