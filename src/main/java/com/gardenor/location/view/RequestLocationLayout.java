/*
 * Holds a status text and three loading dots: updateText sets the text, and stopLoadingAnimation
 * hides all three dots while keeping their space in the layout.
 */
package com.gardenor.location.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

	protected RequestLocationLayout(Context context)
	{
		super(context);
	}
}
