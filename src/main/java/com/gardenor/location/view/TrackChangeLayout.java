/*
 * Stacks an inflated track-change layout over an empty view that fills the rest of the height;
 * setOnClickBottomListener lets callers react to taps on that empty area below the content.
 */
package com.gardenor.location.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gardenor.location.utils.ResourceUtils;

public class TrackChangeLayout extends LinearLayout
{
	private View bottomTransparentView;

	public TrackChangeLayout(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// Inflating with a null root drops the layout's own root params, so the params below
		// decide its size.
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "gardenor_location_track_change_layout"), null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		bottomTransparentView = new View(context);
		addView(bottomTransparentView, params);
	}

	public void setOnClickBottomListener(View.OnClickListener onClickListener)
	{
		bottomTransparentView.setOnClickListener(onClickListener);
	}
}
