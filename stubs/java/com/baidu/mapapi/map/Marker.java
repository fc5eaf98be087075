// Stand-in for the Baidu map SDK, written for this project: an icon at a point, with the data the
// app attaches to it; a tap on its icon reaches OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;

public class Marker extends Overlay {

	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		super(options, options.zIndex);
		extraInfo = options.extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	/** Whether the view pixel (x, y) falls on the icon (edges included, so the anchor point always does). */
	boolean contains(Projection projection, Context context, float x, float y) {
		MarkerOptions o = (MarkerOptions) options;
		Point p = projection.toScreenLocation(o.position);
		Bitmap icon = o.icon != null ? o.icon.getBitmap(context) : null;
		int w = icon != null ? icon.getWidth() : 0;
		int h = icon != null ? icon.getHeight() : 0;
		float left = p.x - o.anchorX * w;
		float top = p.y - o.anchorY * h;
		return x >= left && x <= left + w && y >= top && y <= top + h;
	}
}
