// Stand-in for the Baidu map SDK, written for this project: a marker icon, either a drawn bitmap or
// a drawable resource decoded when first needed.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	Bitmap getBitmap(Context context) {
		if (bitmap == null && resourceId != 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		return bitmap;
	}
}
