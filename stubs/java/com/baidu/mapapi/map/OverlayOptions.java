// Stand-in for the Baidu map SDK, written for this project: what to draw; BaiduMap.addOverlay turns
// it into the overlay it keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
