// Stand-in for the Baidu map SDK, written for this project: the map view. It draws no map; it holds
// the four children the SDK's view has (0 map surface, 1 logo, 2 zoom buttons, 3 scale bar), tells
// its BaiduMap when it is first laid out, and turns touches into taps and drags on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final int touchSlop;
	private boolean loadPosted;
	private boolean dragging;
	private float downX, downY, lastX, lastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View surface = new View(context);
		surface.setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
		addView(surface, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		for (int i = 1; i < 4; i++) {
			addView(new View(context));
		}
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!loadPosted) {
			loadPosted = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.loaded();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				dragging = true;
				map.changeStart();
			}
			if (dragging) {
				map.dragBy(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.changeFinish();
			} else {
				map.tap(x, y);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				map.changeFinish();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The stand-in has no engine to pause or resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
