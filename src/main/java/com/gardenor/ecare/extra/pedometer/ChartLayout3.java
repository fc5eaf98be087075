/*
 * Builds a horizontal row of chartItemCount progress bars in the constructor, spaced by barPadding
 * from the ChartLayout styleable. The count is read from a package-specific namespace rather than
 * res-auto, so a count given under another namespace leaves the row empty.
 */
package com.gardenor.ecare.extra.pedometer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gardenor.icare.old.R;

public class ChartLayout3 extends LinearLayout implements View.OnClickListener {

	private static String namespace = "http://schemas.android.com/apk/res/com.gardenor.ecare" ;
	public ChartLayout3(Context context, AttributeSet attrs) {
		super(context, attrs);

		int chartItemCount = attrs.getAttributeIntValue(namespace, "chartItemCount", 0);

		if(chartItemCount > 0){
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ChartLayout); 
			float barPadding = a.getDimension(2, 20f); // 进度条左右padding

			setOrientation(LinearLayout.HORIZONTAL);
			
			// One shared LayoutParams gives each bar an equal share of the width and half of
			// barPadding as each side margin.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1);
			llp.leftMargin = llp.rightMargin = (int) (barPadding / 2);
			// 初始化
			for (int i = 0; i < chartItemCount; i++) {
				ProgressBar progressBar = new VerticalProgressBar(context, null,
						android.R.style.Widget_ProgressBar_Horizontal);
				progressBar.setProgressDrawable(getResources().getDrawable
						(R.drawable.vertical_progress));
				// The tag holds the bar's index in the row, and every bar reports clicks to this
				// layout.
				progressBar.setTag(i) ;
				progressBar.setOnClickListener(this) ;
				addView(progressBar, llp);
			}
			a.recycle(); 
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
