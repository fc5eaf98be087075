package com.gardenor.location.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.utils.ResourceUtils;

public class RequestLocationLayout extends LinearLayout
{
	private TextView tv;

	private View point1, point2, point3;

	public void updateText(String txt)
	{
		tv.setText(txt);
	}

	public void stopLoadingAnimation()
	{
		point1.setVisibility(View.INVISIBLE);
		point2.setVisibility(View.INVISIBLE);
		point3.setVisibility(View.INVISIBLE);
	}

	/**
	 * A line of text followed by three loading dots.
	 */
	public RequestLocationLayout(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		tv = new TextView(context);
		tv.setTextColor(getResources().getColor(ResourceUtils.getColorId(context, "gardenor_location_text1")));
		addView(tv);
		int size = DensityUtil.dip2px(context, 6);
		point1 = addPoint(context, size);
		point2 = addPoint(context, size);
		point3 = addPoint(context, size);
	}

	private View addPoint(Context context, int size)
	{
		View point = new View(context);
		point.setBackgroundColor(getResources().getColor(ResourceUtils.getColorId(context, "gardenor_location_text1")));
		LayoutParams params = new LayoutParams(size, size);
		params.leftMargin = size;
		addView(point, params);
		return point;
	}
}
