/*
 * Builds a horizontal warning banner for a lost network: a 20 dp error icon followed by a
 * single-line warning text, both centred vertically over a background drawable. Drawables, strings
 * and colours are looked up by name through ResourceUtils instead of R constants.
 */
package com.gardenor.location.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.utils.ResourceUtils;

public class NetErrorPage extends LinearLayout
{

	public NetErrorPage(Context context)
	{
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(ResourceUtils.getDrawableId(context, "gardenor_location_net_error_bg"));
		ImageView iv = new ImageView(context);
		iv.setImageResource(ResourceUtils.getDrawableId(context, "gardenor_location_net_error"));
		int dimention = DensityUtil.dip2px(context, 20);
		LayoutParams params = new LayoutParams(dimention, dimention);
		params.gravity = Gravity.CENTER_VERTICAL;
		// The icon gets half its own size, 10 dp, as margin on each side.
		params.setMargins(dimention / 2, 0, dimention / 2, 0);
		addView(iv, params);

		TextView tv = new TextView(context);
		tv.setText(getContext().getString(ResourceUtils.getStringId(context, "gardenor_location_network_warning_desc")));
		tv.setTextColor(getResources().getColor(ResourceUtils.getColorId(context, "gardenor_location_text1")));
		tv.setSingleLine(true);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(tv, params);
	}
}
