/*
 * A toast-style horizontal bar built in code: a 20 dp alert icon and a single-line text on a
 * background drawable, with 20 dp of side padding. setText changes the message, and onMeasure
 * fixes the height at 50 dp whatever the parent allows.
 */
package com.gardenor.location.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.utils.ResourceUtils;

public class ToastPage extends LinearLayout
{

	private TextView tv;

	public ToastPage(Context context)
	{
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(ResourceUtils.getDrawableId(context, "gardenor_location_play_control_bg"));
		int dimention = DensityUtil.dip2px(context, 20);
		setPadding(dimention, 0, dimention, 0);

		ImageView iv = new ImageView(context);
		iv.setImageResource(ResourceUtils.getDrawableId(context, "gardenor_location_toast_alert"));
		LayoutParams params = new LayoutParams(dimention, dimention);
		params.gravity = Gravity.CENTER_VERTICAL;
		// Only a right margin of 10 dp, because the padding already spaces the icon from the edge.
		params.setMargins(0, 0, dimention / 2, 0);
		addView(iv, params);

		tv = new TextView(context);
		tv.setTextColor(getResources().getColor(ResourceUtils.getColorId(context, "gardenor_location_text1")));
		tv.setSingleLine(true);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(tv, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the width from the normal LinearLayout pass and replaces only the height.
		setMeasuredDimension(getMeasuredWidth(), DensityUtil.dip2px(getContext(), 50));
	}

	public void setText(String text)
	{
		tv.setText(text);
	}

}
