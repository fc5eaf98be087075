// Stand-in for the Baidu map SDK, written for this project: the map's gesture and compass switches.
package com.baidu.mapapi.map;

public class UiSettings {

	boolean rotateGestures = true;
	boolean compass = true;
	boolean overlookingGestures = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGestures = enabled;
	}
}
